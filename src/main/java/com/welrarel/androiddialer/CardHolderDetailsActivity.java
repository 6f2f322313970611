/*
 * Collects card holder input, validates it field by field, and then drives a chain of server calls
 * whose results all come back through serverResponse. A successful order-id response stores
 * totalPayOrderId and starts PaymentTask2. sendCardPayment turns an approved gateway Payment into
 * a CardPaymentRequest and runs PaymentTask, and that task's success opens PaymentProcessActivity.
 * Shared fields carry data between the steps: totalPayOrderId is set by the first response and
 * read when the card request is built, and customerDetails is built from AppPreferences in
 * onCreate and rebuilt inside sendCardPayment. Amounts come from the launching intent's extras.
 */
package com.welrarel.androiddialer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.paypal.api.payments.CreditCard;
import com.paypal.api.payments.Payment;
import com.welrarel.data.BundleListInfo;
import com.welrarel.request.CardPaymentRequest;
import com.welrarel.requesttask.PaymentOrderIdTask;
import com.welrarel.requesttask.PaymentTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.CustomerDetailsBean;
import com.welrarel.response.PaymentOrderIdResponse;
import com.welrarel.response.PaymentResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;
import com.welrarel.utils.CardTypeAdapter;
import com.welrarel.widgets.SEditText;
import com.welrarel.widgets.STextView;

import java.util.ArrayList;
import java.util.List;

public class CardHolderDetailsActivity extends SimpleCallBaseActivity implements ServerResponseListener {

	ProgressDialog progressDialog;

	private SEditText firstNameEdit;

	private SEditText lastNameEdit;

	private String totalPayOrderId;

	/**
	 * Set only by submitForm, and only after the matching field is found to be non-empty; until
	 * then they stay 0.
	 */
	int month, year;

	STextView cardTypeText;

	CardTypeAdapter cardTypeAdapter;

	/**
	 * Snapshot of the stored profile taken in onCreate; sendCardPayment reads the names from it
	 * before replacing it with a fresh build.
	 */
	CustomerDetailsBean customerDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_holder_details);
		customerDetails = buildCustomerDetails();

		((Button) findViewById(R.id.next_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitForm();
			}
		});
		cardTypeText = (STextView) findViewById(R.id.card_type_text);
		cardTypeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCardTypePicker();

			}
		});
		// Defaults to 0 when the extra is absent; the "%.2f" format turns 12.5 into "12.50",
		// followed by the stored currency.
		totalValue = getIntent().getDoubleExtra("total_value", 0);

		((STextView) findViewById(R.id.credit_value)).setText(String.format("%.2f", totalValue) + " "
				+ AppPreferences.getInstance().getCurrency(this));

		firstNameEdit = (SEditText) findViewById(R.id.f_name);
		lastNameEdit = (SEditText) findViewById(R.id.l_name);

		firstNameEdit.setText(AppPreferences.getInstance().getName(this));
		lastNameEdit.setText(AppPreferences.getInstance().getClientLastname(this));
		((SEditText) findViewById(R.id.card_number)).setText("");

	}

	/**
	 * Builds a new adapter on every call with three fixed entries; the picked entry's label
	 * becomes cardTypeText's text and its drawable the left icon, and that text is what submitForm
	 * checks.
	 */
	final void showCardTypePicker() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setTitle("Card Type");

		cardTypeAdapter = new CardTypeAdapter(this, R.layout.simplecall_bundle_list_item);

		cardTypeAdapter.add(new Pair<Integer, String>(R.drawable.visa, "VISA"));
		cardTypeAdapter.add(new Pair<Integer, String>(R.drawable.mastercard, "MasterCard"));
		cardTypeAdapter.add(new Pair<Integer, String>(R.drawable.amirican_express, "American Express"));

		builder.setAdapter(cardTypeAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position in the adapter, so getItem(which) returns the
				// Pair that was added at that position.
				cardTypeText.setText(cardTypeAdapter.getItem(which).second);
				cardTypeText.setCompoundDrawablesWithIntrinsicBounds(cardTypeAdapter.getItem(which).first, 0, 0, 0);
			}
		});

		builder.show();

	}

	// Maps a card type label to the code used by the payment gateway.
	String toCardCode(String type) {
		// Matching ignores case, so "visa" and "VISA" both give "visa"; an empty label or any
		// label not listed returns the empty string.
		String value = "";
		if (!TextUtils.isEmpty(type)) {
			if (type.equalsIgnoreCase("VISA")) {
				value = "visa";
			} else if (type.equalsIgnoreCase("MasterCard")) {
				value = "mastercard";
			} else if (type.equalsIgnoreCase("Discover")) {
				value = "discover";
			} else if (type.equalsIgnoreCase("American Express")) {
				value = "amex";
			}
		}

		return value;
	}

	 double totalValue;

	/**
	 * Checks run in a fixed order and stop at the first failure with a warning: card number, CVV,
	 * month, year, card type, first name, last name. PaymentOrderIdTask starts only when every
	 * check passes, and its result arrives in serverResponse.
	 */
	final void submitForm() {

		if (TextUtils.isEmpty(((SEditText) findViewById(R.id.card_number)).getText())) {
			showAlert("Warning!", "Please enter your card number.", true);
		} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.cvv_code)).getText())) {
			showAlert("Warning!", "Please enter CVV.", true);
		} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.month)).getText())) {
			showAlert("Warning!", "Please enter expiry month.", true);
		} else {
			month = Integer.parseInt(((SEditText) findViewById(R.id.month)).getText().toString());
			// For example, "07" parses to 7 and continues; "0" or "13" shows the valid-month
			// warning instead.
			if (month >= 1 && month <= 12) {
				if (TextUtils.isEmpty(((SEditText) findViewById(R.id.year)).getText())) {
					showAlert("Warning!", "Please enter expiry year.", true);
				} else {

					year = Integer.parseInt(((SEditText) findViewById(R.id.year)).getText().toString());
					// The label still reading "Card Type" means the picker was never used, so it
					// counts the same as empty.
					if (TextUtils.isEmpty(cardTypeText.getText())
							|| cardTypeText.getText().toString().equalsIgnoreCase("Card Type")) {
						showAlert("Warning!", "Please select Card Type.", true);
					} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.f_name)).getText())) {
						showAlert("Warning!", "Please enter first name.", true);
					} else if (TextUtils.isEmpty(((SEditText) findViewById(R.id.l_name)).getText())) {
						showAlert("Warning!", "Please enter last name.", true);
					} else {
						new PaymentOrderIdTask(this, this).execute();
					}

				}
			} else {
				showAlert("Warning!", "Please enter valid expiry month.", true);
			}
		}

	}

	@Override
	public void serverResponse(ResponseObject response) {
		// Both branches also require getStatus(); a false status or any other request id falls
		// through with no dialog.
		if (response.getRequestID() == PaymentOrderIdTask.PAYMENT_ORDER_ID_REQUEST && response.getStatus()) {

			PaymentOrderIdResponse res = (PaymentOrderIdResponse) response.getData();
			if (res.getStatusCode() == ResponseValidation.Success) {
				// Kept in a field because sendCardPayment later copies it into the card request.
				totalPayOrderId = res.getTotalPayOrderId();
				new PaymentTask2(this).execute();

			} else {

				showAlert("Warning!", res.getStatusMsg(), true);

			}
		} else if (response.getRequestID() == PaymentTask.PAYMENT_REQUEST && response.getStatus()) {

			PaymentResponse res = (PaymentResponse) response.getData();
			if (res.getStatusCode() == ResponseValidation.Success) {

				Intent i = new Intent(this, PaymentProcessActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing PaymentProcessActivity and drops
				// the activities above it instead of stacking a new one; finish() also removes
				// this screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else {

				// On a failed payment the dialog button closes this screen, while a failed
				// order-id response leaves the form open for another try.
				showAlertWithListener("Warning!", res.getStatusMsg(), false, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();

					}
				});
			}
		}
	}

	private CustomerDetailsBean buildCustomerDetails() {
		CustomerDetailsBean bean = new CustomerDetailsBean();
		bean.setCity(AppPreferences.getInstance().getCity(this));
		bean.setCountry(AppPreferences.getInstance().getCountry(this));
		bean.setFirstName(AppPreferences.getInstance().getName(this));
		bean.setLastName(AppPreferences.getInstance().getClientLastname(this));
		bean.setEmail(AppPreferences.getInstance().getEmail(this));
		bean.setZipCode(AppPreferences.getInstance().getPostcode(this));
		bean.setAddress(AppPreferences.getInstance().getAddress(this));
		return bean;
	}

	/**
	 * Absent "offer_vaue" extra yields an empty list rather than null, so the request always gets
	 * a list.
	 */
	private List<String> buildOfferOrderIds() {

		List<String> data = new ArrayList<String>();
		List<BundleListInfo> info = getIntent().getParcelableArrayListExtra("offer_vaue");

		if (info != null) {
			for (BundleListInfo dataInfo : info) {

				data.add(dataInfo.getId());
			}
		}

		return data;
	}

	void sendCardPayment(Payment res) {

		// Only the "approved" state, in any case, proceeds; a null payment or any other state
		// shows the failure alert.
		if (res != null && res.getState().equalsIgnoreCase("approved")) {
			CardPaymentRequest request = new CardPaymentRequest();

			request.setAccountNo(AppPreferences.getInstance().getAccountName(this));
			request.setAgentId(AppPreferences.getInstance().getAgentId(this));
			request.setApiToken(AppPreferences.getInstance().getApiToken(this));
			// When the "bd_offer" extra is missing, getParcelableExtra returns null and getId
			// throws; the catch lets the request go on without that id.
			try {
				request.setBdOfferOrderId(((BundleListInfo) getIntent().getParcelableExtra("bd_offer")).getId());
			} catch (
					Exception e) {
			}
			request.setGateWayResultCode(res.getState());
			request.setGateWayTransactionId(res.getId());
			request.setCountry(AppPreferences.getInstance().getCountry(this));
			// Credit is total minus offer, truncated by the int cast: 25.0 - 5.5 = 19.5 becomes
			// 19.
			request.setCreditAmount((int) (getIntent().getDoubleExtra("total_value", 0) - getIntent()
					.getDoubleExtra(
							"offer_amount", 0)));
			request.setCurrency(AppPreferences.getInstance().getCurrency(this));

			request.setCustomerDetails(buildCustomerDetails());
			request.setNumberToApplyOffer(getIntent().getStringExtra("account_no"));
			request.setOfferAmount(getIntent().getDoubleExtra("offer_amount", 0));
			request.setOfferOrderIds(buildOfferOrderIds());
			request.setPromotionCode(getIntent().getStringExtra("promotinal_code"));
			request.setTotalAmount(getIntent().getDoubleExtra("total_value", 0));
			request.setTotalPayOrderId(totalPayOrderId);

			// Card details are read from the first funding instrument of the payer.
			CreditCard card = res.getPayer().getFundingInstruments().get(0).getCreditCard();

			request.setCreditCardType(card.getType());
			request.setCardNumberLastFourDigit(card.getNumber());
			request.setCardOwner(card.getFirstName() + " " + card.getLastName());
			// Names come from the onCreate snapshot, while the address fields below come from the
			// fresh build made on the next step.
			request.setFirstName(customerDetails.getFirstName());
			request.setLastName(customerDetails.getLastName());

			customerDetails = buildCustomerDetails();

			request.setCardAddress1(customerDetails.getAddress());
			request.setCardCity(customerDetails.getCity());
			request.setCardPostalCode(customerDetails.getZipCode());
			request.setCardCountry(customerDetails.getCountry());

			new PaymentTask(this, this, request).execute();

		} else {
			showAlert("Warning!", "Payment has been failed.", true);

		}
	}

}
