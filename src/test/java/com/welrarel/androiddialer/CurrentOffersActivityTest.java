package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.settle;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarel.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentOffersActivityTest {

	ApiServer api;

	@Before
	public void signIn() throws Exception {
		api = Host.startApiServer();
		PaymentProcessActivityTest.signIn("447700900107");
	}

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void currentOffersAreListed() throws Exception {
		CurrentOffersActivity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CurrentOffersActivity.class));
		ListView list = activity.findViewById(android.R.id.list);

		waitFor(() -> list.getCount() == 1);
		settle();
		assertEquals("100 minutes to UK mobiles (Valid 30 days)", ((TextView) list.getChildAt(0)).getText().toString());
	}
}
