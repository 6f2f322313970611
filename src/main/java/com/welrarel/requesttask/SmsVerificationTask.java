/*
 * Submits an SMS verification code for an account. The constructor builds an
 * SmsVerificationRequest from the account id, the code and the API token stored in AppPreferences.
 * doInBackground serializes it to JSON and passes it with an Authorization header and the
 * SmsVerification URL to a_2.a. The returned string is parsed into an SmsVerificationResponse and
 * wrapped in a ResponseObject tagged SMS_VERIFICATION_REQUEST.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.SmsVerificationRequest;
import com.welrarel.response.SmsVerificationResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class SmsVerificationTask extends BaseAsyncTask{

	public static int SMS_VERIFICATION_REQUEST = "SmsVerification".hashCode();
	
	private String verificationCode;
	private String accountId;
	private SmsVerificationRequest req;
	
	public SmsVerificationTask(ServerResponseListener srl, Context context, String accountId, String verificationCode){
		this.srl = srl;
		setApplicationContext(context);
		this.accountId = accountId;
		this.verificationCode = verificationCode;
		// Both fields must be set before this call, because generateRequest copies them into req.
		generateRequest();
	}
	
	@Override
	protected ResponseObject doInBackground(String... params) {
		try{
			Logger.log("Posting SmsVerification......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			Logger.log("Request: " + requestStr);
			
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/SmsVerification/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			// If the returned string cannot be mapped onto SmsVerificationResponse, readValue
			// throws, and the catch below turns that into a result with status false.
			SmsVerificationResponse smsVerificationResult = new ObjectMapper().readValue(response.a(), SmsVerificationResponse.class);
			return new ResponseObject(smsVerificationResult,SMS_VERIFICATION_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			return new ResponseObject(null,SMS_VERIFICATION_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	protected void generateRequest() {
		req = new SmsVerificationRequest();
		req.setAccountNo(accountId);
		req.setSmsVerificationCode(verificationCode);
		req.setApiToken(AppPreferences.getInstance().getApiToken(getApplicationContext()));
	}
}
