/*
 * Requests an order id for the stored account. The constructor fills a PaymentOrderIdRequest from
 * the API token and account name held in AppPreferences. doInBackground serializes it to JSON,
 * logs it and passes it with an Authorization header and the PaymentOrderId URL to a_2.a. It then
 * parses the returned string into a PaymentOrderIdResponse inside a ResponseObject tagged
 * PAYMENT_ORDER_ID_REQUEST.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.PaymentOrderIdRequest;
import com.welrarel.response.PaymentOrderIdResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentOrderIdTask extends BaseAsyncTask{

	public static int PAYMENT_ORDER_ID_REQUEST = "PaymentOrderId".hashCode();
	
	private PaymentOrderIdRequest req;
	
	public PaymentOrderIdTask(ServerResponseListener srl, Context context){
		this.srl = srl;
		setApplicationContext(context);
		// The token and account name are read here, at construction, so values saved to
		// AppPreferences afterwards are not picked up by this task instance.
		generateRequest();
	}
	
	@Override
	protected ResponseObject doInBackground(String... params) {
		try{
			Logger.log("Posting PaymentOrderId......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			Logger.log("Request: " + requestStr);
			
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/PaymentOrderId/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			PaymentOrderIdResponse orderIdResult = new ObjectMapper().readValue(response.a(), PaymentOrderIdResponse.class);
			return new ResponseObject(orderIdResult,PAYMENT_ORDER_ID_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			// A failure at any step comes back as a ResponseObject with null data and status
			// false, rather than as a thrown exception.
			return new ResponseObject(null,PAYMENT_ORDER_ID_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	protected void generateRequest() {
		req = new PaymentOrderIdRequest();
		req.setApiToken(AppPreferences.getInstance().getApiToken(getApplicationContext()));
		req.setAccountNo(AppPreferences.getInstance().getAccountName(getApplicationContext()));
	}

}
