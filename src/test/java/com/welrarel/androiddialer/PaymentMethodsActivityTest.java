package com.welrarel.androiddialer;

import static com.welrarel.androiddialer.PaymentProcessActivityTest.basket;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.welrarel.Host;
import com.welrarel.data.BundleListInfo;
import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsActivityTest {

	@Test
	public void paypalChoiceOpensTheBasketWithItsItems() throws Exception {
		PaymentMethodsActivity activity = Host.launch(basket(PaymentMethodsActivity.class));
		ListView methods = activity.findViewById(R.id.bottom_list);

		methods.performItemClick(methods.getChildAt(0), 0, 0);

		Intent next = Host.waitForNextActivity(1000);
		assertEquals(PaymentOverviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10.0", ((BundleListInfo) next.getParcelableExtra("credit_value")).getAmount());
	}
}
