package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.alertMessage;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.basket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.paypal.PaypalPaymentActivity;
import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientInformationActivityTest {

	ClientInformationActivity fill(String zipCode) throws Exception {
		ClientInformationActivity activity = Host.launch(basket(ClientInformationActivity.class));
		((TextView) activity.findViewById(R.id.f_name)).setText("Ann");
		((TextView) activity.findViewById(R.id.l_name)).setText("Lee");
		((TextView) activity.findViewById(R.id.address)).setText("1 High Street");
		((TextView) activity.findViewById(R.id.zip_code)).setText(zipCode);
		((TextView) activity.findViewById(R.id.city)).setText("London");
		activity.findViewById(R.id.next_btn).performClick();
		return activity;
	}

	@Test
	public void billingAddressIsStoredAndPaypalPaymentStarts() throws Exception {
		fill("N1 1AA");

		Intent next = Host.waitForNextActivity(1000);
		assertEquals(PaypalPaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10.0, next.getDoubleExtra("total_value", 0), 0);
		AppPreferences prefs = AppPreferences.getInstance();
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals("Ann Lee", prefs.getName(app) + " " + prefs.getClientLastname(app));
		assertEquals("1 High Street, N1 1AA London", prefs.getAddress(app) + ", " + prefs.getPostcode(app) + " " + prefs.getCity(app));
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		fill("");

		assertEquals("Please enter zip code.", alertMessage());
		assertNull(Host.waitForNextActivity(200));
	}
}
