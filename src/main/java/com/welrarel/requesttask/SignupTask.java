/*
 * Submits a signup from a phone number, country and email. The constructor builds a SignupRequest
 * from those values plus a fixed app type of android and the application's versionName.
 * doInBackground serializes it and passes it with an Authorization header and the signup URL to
 * a_2.a. The returned string is parsed into a SignupResponse, and both success and failure come
 * back as a ResponseObject tagged SIGNUP_REQUEST.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.request.SignupRequest;
import com.welrarel.response.SignupResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class SignupTask extends BaseAsyncTask {

	public static int SIGNUP_REQUEST = "signup".hashCode();
	
	private String phone;
	private String country;
	private String email;
	private SignupRequest req;
	
	public SignupTask(ServerResponseListener srl, Context context, String phone, String country, String email){
		this.srl = srl;
		setApplicationContext(context);
		this.phone = phone;
		this.country = country;
		this.email = email;
		// Called last because generateRequest reads phone, country and email.
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		try{
			Logger.log("Posting signup......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			Logger.log("Request: " + requestStr);
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/signup/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			SignupResponse signupResult = new ObjectMapper().readValue(response.a(), SignupResponse.class);
			return new ResponseObject(signupResult,SIGNUP_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			// Any failure gives null data and status false, with the exception's message and the
			// exception itself attached.
			return new ResponseObject(null,SIGNUP_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	protected void generateRequest() {
		req = new SignupRequest();
		req.setEmail(email);
		req.setCountry(country);
		req.setPhone(phone);
		req.setAppType("android");
		// versionName is read when the task is constructed, not when doInBackground runs.
		req.setAppVersion(WelrarelApplication.versionName);
		
	}
}
