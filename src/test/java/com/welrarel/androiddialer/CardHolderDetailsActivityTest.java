package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.alertMessage;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.basket;
import static com.welrarel.androiddialer.PaymentProcessActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.simplecall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CardHolderDetailsActivityTest {

	ApiServer api;

	@Before
	public void signIn() throws Exception {
		api = Host.startApiServer();
		PaymentProcessActivityTest.signIn("447700900105");
	}

	@After
	public void stopServer() {
		com.paypal.api.payments.Payment.setApproved(false);
		api.stop();
	}

	/** Chooses VISA on the payment methods screen and fills the card form with the given month. */
	CardHolderDetailsActivity cardForm(String month) throws Exception {
		PaymentMethodsActivity methods = Host.launch(basket(PaymentMethodsActivity.class));
		ListView cards = methods.findViewById(R.id.top_list);
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		CardHolderDetailsActivity activity = Host.launch(Host.waitForNextActivity(1000));
		activity.findViewById(R.id.card_type_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		((TextView) activity.findViewById(R.id.card_number)).setText("4111111111111111");
		((TextView) activity.findViewById(R.id.cvv_code)).setText("123");
		((TextView) activity.findViewById(R.id.month)).setText(month);
		((TextView) activity.findViewById(R.id.year)).setText("2030");
		((TextView) activity.findViewById(R.id.f_name)).setText("Ann");
		((TextView) activity.findViewById(R.id.l_name)).setText("Lee");
		activity.findViewById(R.id.next_btn).performClick();
		return activity;
	}

	@Test
	public void approvedCardPaymentReturnsToThePurchaseScreen() throws Exception {
		com.paypal.api.payments.Payment.setApproved(true);
		CardHolderDetailsActivity activity = cardForm("12");

		assertEquals("10.00 GBP", ((TextView) activity.findViewById(R.id.credit_value)).getText().toString());
		assertEquals("VISA", activity.cardTypeText.getText().toString());
		Intent back = Host.waitForNextActivity(10000);
		assertEquals(PaymentProcessActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
	}

	@Test
	public void cardFormRefusesAMonthOutOfRangeAndAnUnapprovedPayment() throws Exception {
		cardForm("13");
		assertEquals("Please enter valid expiry month.", alertMessage());

		cardForm("12");
		assertEquals("Payment has been failed.", alertMessage());
	}
}
