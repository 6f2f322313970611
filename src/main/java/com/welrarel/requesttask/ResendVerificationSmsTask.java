/*
 * Asks for the verification SMS to be sent again for a given account number. The constructor
 * builds a ResendVerificationSmsRequest from that number and the stored API token. doInBackground
 * serializes it and passes it with an Authorization header and the ResendVerificationSms URL to
 * a_2.a. The returned string is parsed as an SmsVerificationResponse, the same type
 * SmsVerificationTask uses.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.ResendVerificationSmsRequest;
import com.welrarel.response.SmsVerificationResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class ResendVerificationSmsTask extends BaseAsyncTask{

	/**
	 * Because both tasks parse into SmsVerificationResponse, this distinct id is the only thing in
	 * the ResponseObject that tells a resend result apart from a verification result.
	 */
	public static int RESEND_VERIFICATION_SMS_REQUEST = "ResendVerificationSms".hashCode();
	
	private String accountNo;
	private ResendVerificationSmsRequest req;
	
	public ResendVerificationSmsTask(ServerResponseListener srl, Context context, String accountNo){
		this.srl = srl;
		setApplicationContext(context);
		this.accountNo = accountNo;
		// Runs after accountNo is assigned, since generateRequest copies it into the request.
		generateRequest();
	}
	
	@Override
	protected ResponseObject doInBackground(String... params) {
		try{
			Logger.log("Posting ResendVerificationSms......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			Logger.log("Request: " + requestStr);
			
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/ResendVerificationSms/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			SmsVerificationResponse smsVerificationResult = new ObjectMapper().readValue(response.a(), SmsVerificationResponse.class);
			return new ResponseObject(smsVerificationResult,RESEND_VERIFICATION_SMS_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			// An exception at any step yields a ResponseObject with null data, status false and
			// the exception attached.
			return new ResponseObject(null,RESEND_VERIFICATION_SMS_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	protected void generateRequest() {
		req = new ResendVerificationSmsRequest();
		req.setAccountNo(accountNo);
		req.setApiToken(AppPreferences.getInstance().getApiToken(getApplicationContext()));
	}
}
