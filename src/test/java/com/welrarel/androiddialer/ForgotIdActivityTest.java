package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welrarel.Host;
import com.welrarel.requesttask.AccountHost;
import com.welrarel.simplecall.R;

import standin.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotIdActivityTest {

	ApiServer api;
	ForgotIdActivity forgotId;

	@Before
	public void signUp() throws Exception {
		api = Host.startApiServer();
		AccountHost.signUp("447700900601");
		forgotId = Robolectric.buildActivity(ForgotIdActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		api.stop();
	}

	String submit(String id, String email) throws InterruptedException {
		((EditText) forgotId.findViewById(R.id.account_no_et)).setText(id);
		((EditText) forgotId.findViewById(R.id.email_id_et)).setText(email);
		forgotId.findViewById(R.id.submit_Button).performClick();
		return AccountHost.waitForAlert();
	}

	@Test
	public void forgotIdSendsDetailsAndShowsSuccess() throws Exception {
		assertEquals("Your account details have been sent to ann@example.org.", submit("447700900601", "ann@example.org"));
		assertTrue(api.lastMessageTo("ann@example.org").contains("447700900601"));
		assertTrue(forgotId.isFinishing());
	}

	@Test
	public void emptyFieldsAndUnknownAccountShowTheirMessages() throws Exception {
		assertEquals("Please enter account id", submit(" ", "ann@example.org"));
		assertEquals("Please enter email id", submit("447700900601", ""));
		assertEquals("No account matches this account id and email.", submit("447700900601", "bob@example.org"));
	}
}
