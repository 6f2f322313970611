/*
 * Builds a login request from an account id and password, serializes it to JSON with Jackson,
 * passes it with an Authorization header and the Login endpoint URL to a_2.a, and parses the
 * returned string into a LoginResponse. The request is filled once in the constructor, so
 * doUserLogin and doInBackground, which run the same steps, both use that same object. Both wrap
 * the outcome in a ResponseObject tagged LOGIN_REQUEST.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.request.LoginRequest;
import com.welrarel.response.LoginResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

public class LoginTask extends BaseAsyncTask{

	/**
	 * String.hashCode gives the same value for the same string on every run, so a listener can use
	 * this id to tell login results apart from other tasks' results.
	 */
	public static int LOGIN_REQUEST = "login".hashCode();
	
	private String accountId;
	private String pass;
	private LoginRequest req;
	
	public LoginTask(ServerResponseListener srl, Context context, String accountId, String pass){
		this.srl = srl;
		setApplicationContext(context);
		this.accountId = accountId;
		this.pass = pass;
		// Must come after the two assignments above, since generateRequest reads accountId and
		// pass.
		generateRequest();
	}
	
	public ResponseObject doUserLogin() {
		try{
			Logger.log("Posting login......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/Login/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			LoginResponse loginResult = new ObjectMapper().readValue(response.a(), LoginResponse.class);
			return new ResponseObject(loginResult,LOGIN_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, whether from serialization, the call or parsing, becomes a
			// ResponseObject with null data and status false instead of propagating; getMessage
			// may be null.
			return new ResponseObject(null,LOGIN_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	public ResponseObject doInBackground(String... params) {
		try{
			Logger.log("Posting login......");
			String requestStr = new ObjectMapper().writeValueAsString(req);
			
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Authorization", getAuthorizationHeader()));
		
			a response = a_2.a("https://api.callservice.example/simplecallapi/Login/",443, null, requestStr,EncodingTypes.UTF8,headers, ContentType.APPLICATION_JSON);
			Logger.log("Response: " + response.a());
			
			LoginResponse loginResult = new ObjectMapper().readValue(response.a(), LoginResponse.class);
			return new ResponseObject(loginResult,LOGIN_REQUEST);
		}catch(Exception e){
			e.printStackTrace();
			return new ResponseObject(null,LOGIN_REQUEST,e.getMessage(),e);
		}
	}

	@Override
	protected void generateRequest() {
		req = new LoginRequest();
		req.setAccountNo(accountId);
		req.setPassword(pass);
		req.setAppType("android");
		req.setAppVersion(WelrarelApplication.versionName);	
	}

}
