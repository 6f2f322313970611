package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.welrarel.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void withoutAccountSplashOpensPromotionalScreen() throws Exception {
		Host.bindSipService();
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));

		Intent next = Host.waitForNextActivity(3000);

		assertNotNull(next);
		assertEquals(PromotionalActivity.class.getName(), next.getComponent().getClassName());
	}
}
