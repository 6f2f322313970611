package com.welrarel.paypal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.paypal.api.payments.Amount;
import com.paypal.api.payments.Payer;
import com.paypal.api.payments.PayerInfo;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.Transaction;
import com.paypal.base.rest.APIContext;
import com.paypal.base.rest.OAuthTokenCredential;
import com.welrarel.androiddialer.AnalyticsTracker;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.androiddialer.PaymentProcessActivity;
import com.welrarel.androiddialer.SimpleCallBaseActivity;
import com.welrarel.data.BundleListInfo;
import com.welrarel.request.PaypalPaymentRequest;
import com.welrarel.requesttask.PaymentOrderIdTask;
import com.welrarel.requesttask.PaymentTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.CustomerDetailsBean;
import com.welrarel.response.PaymentOrderIdResponse;
import com.welrarel.response.PaymentResponse;
import com.welrarel.response.ResponseValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pays the basket with PayPal, as CardHolderDetailsActivity does with a card: asks the server for a
 * pay order id, has PayPal take the payment, then reports it with a PaypalPaymentRequest. On success
 * it returns to PaymentProcessActivity, whose onNewIntent opens the success screen; every failure
 * shows its message and closes this screen.
 */
public class PaypalPaymentActivity extends SimpleCallBaseActivity implements ServerResponseListener {

	private String totalPayOrderId;

	private final DialogInterface.OnClickListener closeScreen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new PaymentOrderIdTask(this, this).execute();
	}

	@Override
	public void serverResponse(ResponseObject response) {
		if (response.getRequestID() == PaymentOrderIdTask.PAYMENT_ORDER_ID_REQUEST && response.getStatus()) {
			PaymentOrderIdResponse res = (PaymentOrderIdResponse) response.getData();
			if (res.getStatusCode() == ResponseValidation.Success) {
				totalPayOrderId = res.getTotalPayOrderId();
				new PaypalTask().execute();
			} else {
				showAlertWithListener("Warning!", res.getStatusMsg(), false, closeScreen);
			}
		} else if (response.getRequestID() == PaymentTask.PAYMENT_REQUEST && response.getStatus()) {
			PaymentResponse res = (PaymentResponse) response.getData();
			if (res.getStatusCode() == ResponseValidation.Success) {
				AnalyticsTracker.getInstance(this).trackTopup(getIntent().getDoubleExtra("total_value", 0));
				Intent i = new Intent(this, PaymentProcessActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else {
				showAlertWithListener("Warning!", res.getStatusMsg(), false, closeScreen);
			}
		}
	}

	/**
	 * Reports an approved PayPal payment to the server; any other result shows the failure.
	 */
	void sendPaypalPayment(Payment res) {
		if (res == null || !res.getState().equalsIgnoreCase("approved")) {
			showAlertWithListener("Warning!", "Payment has been failed.", false, closeScreen);
			return;
		}
		Intent intent = getIntent();
		PaypalPaymentRequest request = new PaypalPaymentRequest();
		BundleListInfo bdOffer = intent.getParcelableExtra("bd_offer");
		if (bdOffer != null) {
			request.setBdOfferOrderId(bdOffer.getId());
		}
		request.setGateWayResultCode(res.getState());
		request.setGateWayTransactionId(res.getId());
		// Credit is total minus offers, with the int cast dropping the fraction, as for a card.
		request.setCreditAmount((int) (intent.getDoubleExtra("total_value", 0) - intent.getDoubleExtra("offer_amount", 0)));
		request.setCustomerDetails(buildCustomerDetails());
		request.setNumberToApplyOffer(intent.getStringExtra("account_no"));
		request.setOfferAmount(intent.getDoubleExtra("offer_amount", 0));
		List<String> offerOrderIds = new ArrayList<String>();
		List<BundleListInfo> offers = intent.getParcelableArrayListExtra("offer_vaue");
		if (offers != null) {
			for (BundleListInfo offer : offers) {
				offerOrderIds.add(offer.getId());
			}
		}
		request.setOfferOrderIds(offerOrderIds);
		request.setPromotionCode(intent.getStringExtra("promotinal_code"));
		request.setTotalAmount(intent.getDoubleExtra("total_value", 0));
		request.setTotalPayOrderId(totalPayOrderId);

		new PaymentTask(this, this, request).execute();
	}

	private CustomerDetailsBean buildCustomerDetails() {
		CustomerDetailsBean bean = new CustomerDetailsBean();
		bean.setCity(AppPreferences.getInstance().getCity(this));
		bean.setCountry(AppPreferences.getInstance().getCountry(this));
		bean.setFirstName(AppPreferences.getInstance().getName(this));
		bean.setLastName(AppPreferences.getInstance().getClientLastname(this));
		bean.setEmail(AppPreferences.getInstance().getPaypalEmail(this));
		bean.setZipCode(AppPreferences.getInstance().getPostcode(this));
		bean.setAddress(AppPreferences.getInstance().getAddress(this));
		return bean;
	}

	/**
	 * Takes the payment from the PayPal account off the UI thread. The result is null when a step
	 * throws.
	 */
	class PaypalTask extends AsyncTask<Void, Void, Payment> {
		final String currency = AppPreferences.getInstance().getCurrency(PaypalPaymentActivity.this);
		final String account = AppPreferences.getInstance().getAccountName(PaypalPaymentActivity.this);
		final String paypalEmail = AppPreferences.getInstance().getPaypalEmail(PaypalPaymentActivity.this);
		final double totalValue = getIntent().getDoubleExtra("total_value", 0);

		@Override
		protected Payment doInBackground(Void... params) {
			try {
				Map<String, String> configMap = new HashMap<String, String>();
				configMap.put("mode", "sandbox");
				APIContext apiContext = new APIContext(new OAuthTokenCredential(
						"YOUR_PAYPAL_CLIENT_ID", "YOUR_PAYPAL_CLIENT_SECRET", configMap).getAccessToken());
				apiContext.setConfigurationMap(configMap);

				PayerInfo payerInfo = new PayerInfo();
				payerInfo.setEmail(paypalEmail);
				Payer payer = new Payer();
				payer.setPaymentMethod("paypal");
				payer.setPayerInfo(payerInfo);

				Amount amount = new Amount();
				amount.setCurrency(currency);
				amount.setTotal(String.format("%.2f", totalValue));
				Transaction transaction = new Transaction();
				transaction.setDescription("simplecall credit(" + account + ")");
				transaction.setAmount(amount);
				List<Transaction> transactions = new ArrayList<Transaction>();
				transactions.add(transaction);

				Payment payment = new Payment();
				payment.setIntent("sale");
				payment.setPayer(payer);
				payment.setTransactions(transactions);
				return payment.create(apiContext);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Payment createdPayment) {
			sendPaypalPayment(createdPayment);
		}
	}
}
