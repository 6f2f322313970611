/*
 * Sends a caller-supplied PaymentRequest after stamping it with the API token, agent id, currency,
 * country and account name stored in AppPreferences. The stamping happens in the constructor.
 * doInBackground serializes the request to JSON and passes it with an Authorization header and the
 * Payment URL to a_2.a. The returned string is parsed into a PaymentResponse and wrapped in a
 * ResponseObject tagged PAYMENT_REQUEST.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.PaymentRequest;
import com.welrarel.response.PaymentResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentTask extends BaseAsyncTask {

	public static int PAYMENT_REQUEST = "Payment".hashCode();
	private PaymentRequest req;

	public PaymentTask(ServerResponseListener srl, Context context,
			PaymentRequest req) {
		this.srl = srl;
		setApplicationContext(context);
		// req must be non-null before generateRequest runs, because that method calls setters on
		// it directly instead of creating a new request.
		this.req = req;
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		try {
			Logger.log("Posting Payment......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			Logger.log("Request: " + requestStr);

			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization",
					getAuthorizationHeader()));

			a response = a_2.a("https://api.callservice.example/simplecallapi/Payment/", 443, null,
					requestStr, EncodingTypes.UTF8, headers,
					ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());

			PaymentResponse paymentResult = new ObjectMapper().readValue(
					response.a(), PaymentResponse.class);
			return new ResponseObject(paymentResult, PAYMENT_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseObject(null, PAYMENT_REQUEST,
					e.getMessage(), e);
		}
	}

	@Override
	protected void generateRequest() {
		// Overwrites any token, agent id, currency, country or account number the caller had
		// already set. Because req is the caller's own object, the caller sees these changes too.
		req.setApiToken(AppPreferences.getInstance().getApiToken(
				getApplicationContext()));
		req.setAgentId(AppPreferences.getInstance().getAgentId(
				getApplicationContext()));
		req.setCurrency(AppPreferences.getInstance().getCurrency(
				getApplicationContext()));
		req.setCountry(AppPreferences.getInstance().getCountry(
				getApplicationContext()));
		req.setAccountNo(AppPreferences.getInstance().getAccountName(
				getApplicationContext()));
	}
}
