/*
 * Posts a currency and the stored API token as JSON to the GetRateSheet endpoint. The reply is
 * parsed into GetRateSheetResponse and wrapped, or any failure with a null body, in a
 * ResponseObject tagged GET_RATE_SHEET_REQUEST. The constructor builds the request once, and
 * BaseAsyncTask rebuilds it after a token renewal, reusing the same currency with the new token.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.GetRateSheetRequest;
import com.welrarel.response.GetRateSheetResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Get rate sheet request
 */
public class GetRateSheetTask extends BaseAsyncTask  {

	/**
	 * This id is stable across runs because it is the hash of a fixed string.
	 */
	public static int GET_RATE_SHEET_REQUEST = "GetRateSheet".hashCode();
	private GetRateSheetRequest req;
	private String currency;

	public GetRateSheetTask( ServerResponseListener  aSrl, Context aContext ,String  aCurrency){
		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		this.currency  = aCurrency;  
		// The currency must be stored before this call, because generateRequest copies it into the
		// request.
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting GetRateSheet......");
			ObjectMapper mapper = new ObjectMapper();

			String jsonRequest = mapper.writeValueAsString(req);
			Logger.log("Request: " + jsonRequest);			

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/GetRateSheet/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					

			Logger.log("Response: " + httpResult.a());
			GetRateSheetResponse response = new ObjectMapper().readValue(httpResult.a(), GetRateSheetResponse.class);
			object = new ResponseObject(  response,GET_RATE_SHEET_REQUEST );	

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from serializing, posting or parsing becomes a ResponseObject with a
			// null body plus the message and the exception.
			object = new ResponseObject(  null,GET_RATE_SHEET_REQUEST,e.getMessage(), e );	
		}		

		return object;
	}

	@Override
	protected void generateRequest() {
		req = new GetRateSheetRequest();
		req.setCurrency( this.currency);
		// The token is read from AppPreferences at build time, so after a renewal the rebuilt
		// request picks up the new token.
		req.setApiToken( AppPreferences.getInstance().getApiToken(this.getApplicationContext() )  )  ;
	}


}
