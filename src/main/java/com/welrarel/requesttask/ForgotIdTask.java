/*
 * Posts an email and an account number as JSON to the ForgetPassword endpoint. The parsed
 * ForgotIdResponse, or any failure with a null body, is wrapped in a ResponseObject tagged
 * FORGOT_ID_REQUEST. Unlike the other tasks in this document, the request carries no API token and
 * never reads AppPreferences.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.request.ForgotIdRequest;
import com.welrarel.response.ForgotIdResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Forgot or sent credentials request
 */
public class ForgotIdTask extends BaseAsyncTask  {

	/**
	 * The id hashes the endpoint's name, ForgetPassword, not the class name. Code that matches
	 * results should compare against this field rather than hashing a string of its own.
	 */
	public static int FORGOT_ID_REQUEST = "ForgetPassword".hashCode();
	private ForgotIdRequest req;
	private String email;
	private String accountNo;

	public ForgotIdTask( ServerResponseListener  aSrl, Context aContext ,String  aEmail,String  aAccountNo){
		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		this.email  =  aEmail;
		this.accountNo  =  aAccountNo;
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting ForgetPassword......");
			ObjectMapper mapper = new ObjectMapper();

			String jsonRequest = mapper.writeValueAsString(req);
			Logger.log("Request: " + jsonRequest);			

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/ForgetPassword/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					

			Logger.log("Response: " + httpResult.a());
			ForgotIdResponse forgotIdResponse = new ObjectMapper().readValue(httpResult.a(),ForgotIdResponse.class);
			// Every outcome carries FORGOT_ID_REQUEST, including the failure case below.
			object = new ResponseObject(  forgotIdResponse,FORGOT_ID_REQUEST );	

		} catch (Exception e) {
			e.printStackTrace();
			object = new ResponseObject(  null,FORGOT_ID_REQUEST,e.getMessage(), e );	
		}		

		return object;
	}

	@Override
	protected void generateRequest() {
		req = new ForgotIdRequest();	 
		req.setEmail(this.email);
		// A resend after a token renewal rebuilds an identical body, because neither field depends
		// on the stored token.
		req.setAccountNo(accountNo);		
	}


}
