package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.alertMessage;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.basket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.simplecall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentOverviewActivityTest {

	ApiServer api;

	@Before
	public void signIn() throws Exception {
		api = Host.startApiServer();
		PaymentProcessActivityTest.signIn("447700900102");
	}

	@After
	public void stopServer() {
		api.stop();
	}

	PaymentOverviewActivity applyCoupon(String code) throws Exception {
		PaymentOverviewActivity activity = Host.launch(basket(PaymentOverviewActivity.class));
		((TextView) activity.findViewById(R.id.promotional_code)).setText(code);
		activity.findViewById(R.id.btn_apply).performClick();
		return activity;
	}

	@Test
	public void knownCouponIsAppliedAndTravelsWithTheBasket() throws Exception {
		PaymentOverviewActivity activity = applyCoupon("WELCOME10");

		assertEquals("Coupon WELCOME10 adds 10% extra credit: 1.00 GBP.", alertMessage());
		assertEquals("Applied", ((Button) activity.findViewById(R.id.btn_apply)).getText().toString());
		assertFalse(activity.findViewById(R.id.promotional_code).isEnabled());
		// The shown total stays the gross price; the coupon's extra credit is the server's.
		assertEquals("VAT (20%)", ((TextView) activity.findViewById(R.id.vat_text)).getText().toString());
		assertEquals("£2.00", ((TextView) activity.findViewById(R.id.vat_value)).getText().toString());
		assertEquals("£10.00", ((TextView) activity.findViewById(R.id.total_value)).getText().toString());
		activity.findViewById(R.id.next_btn).performClick();
		Intent next = Host.waitForNextActivity(1000);
		assertEquals(ClientInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("WELCOME10", next.getStringExtra("promotinal_code"));
		assertEquals(10.0, next.getDoubleExtra("total_value", 0), 0);
	}

	@Test
	public void unknownCouponShowsTheServersErrorAndIsNotSent() throws Exception {
		PaymentOverviewActivity activity = applyCoupon("NOSUCHCODE");

		assertEquals("The coupon code NOSUCHCODE is not valid.", alertMessage());
		activity.findViewById(R.id.next_btn).performClick();
		assertNull(Host.waitForNextActivity(1000).getStringExtra("promotinal_code"));
	}
}
