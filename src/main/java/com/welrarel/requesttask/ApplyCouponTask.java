/*
 * Posts a coupon code, account number, top-up amount, currency and the stored API token as JSON to
 * the ApplyCoupon endpoint. It hands the parsed ApplyCouponResponse back through BaseAsyncTask.
 * The constructor builds the request at once, so the token is the one in AppPreferences at that
 * moment, or the renewed one when BaseAsyncTask calls generateRequest again after a token expiry.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.ApplyCouponRequest;
import com.welrarel.response.ApplyCouponResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Apply coupon code request
 */
public class ApplyCouponTask extends BaseAsyncTask  {

	/**
	 * The request id is the hash of a fixed string, so it is the same on every run. Every
	 * ResponseObject this task returns carries it, on success and on failure.
	 */
	public static int APPLY_COUPON_REQUEST = "ApplyCoupon".hashCode();
	private ApplyCouponRequest req;
	private String couponCode;
	private int topupAmount;
	private String currency;
	private String accountNo;

	public ApplyCouponTask( ServerResponseListener  aSrl, Context aContext ,String  aCouponCode,String  aAccountNo, int aTopupAmount,String aCurrency){

		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		this.couponCode  = aCouponCode;  
		this.accountNo  = aAccountNo; 
		this.topupAmount  = aTopupAmount;
		this.currency  = aCurrency;
		// This call must come after setApplicationContext, because generateRequest reads the token
		// through that context.
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting ApplyCoupon......");
			ObjectMapper mapper = new ObjectMapper();

			String jsonRequest = mapper.writeValueAsString(req);
			Logger.log("Request: " + jsonRequest);			

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			// The endpoint URL, port 443, the JSON body, UTF-8 encoding, the header list with
			// Basic auth and the JSON content type are all passed to a_2.a.
			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/ApplyCoupon/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					

			Logger.log("Response: " + httpResult.a());
			// A fresh ObjectMapper parses the reply. A body that does not fit ApplyCouponResponse
			// throws and ends up in the catch below.
			ApplyCouponResponse couponResponse = new ObjectMapper().readValue(httpResult.a(), ApplyCouponResponse.class);
			object = new ResponseObject(  couponResponse,APPLY_COUPON_REQUEST );	

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from serializing, posting or parsing becomes a ResponseObject with a
			// null body plus the message and the exception, so onPostExecute always gets a result.
			object = new ResponseObject(  null,APPLY_COUPON_REQUEST,e.getMessage(), e );	
		}		

		return object;
	}

	@Override
	protected void generateRequest() {
		req = new ApplyCouponRequest();		 
		req.setCouponCode(couponCode);	
		req.setAccountNo(accountNo);	
		req.setCouponCode( this.couponCode);	
		req.setCurrency( this.currency);	
		req.setTopupAmount( this.topupAmount);
		req.setApiToken(AppPreferences.getInstance().getApiToken(this.getApplicationContext() )  )  ;
	}


}
