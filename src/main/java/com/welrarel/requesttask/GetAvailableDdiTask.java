/*
 * Posts a body holding only the stored API token to the GetAvailableDdi endpoint. The reply is
 * parsed into GetAvailableDdiResponse and wrapped, or any failure with a null body, in a
 * ResponseObject tagged GET_AVAILABLE_DDI_REQUEST. The request is built in the constructor and
 * again by BaseAsyncTask after a token renewal, so a resend carries the new token.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.GetAvailableDdiRequest;
import com.welrarel.response.GetAvailableDdiResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Get available DDI numbers request
 */
public class GetAvailableDdiTask extends BaseAsyncTask  {

	/**
	 * This id is stable across runs because it is the hash of a fixed string.
	 */
	public static int GET_AVAILABLE_DDI_REQUEST = "GetAvailableDdi".hashCode();
	private GetAvailableDdiRequest req;

	public GetAvailableDdiTask( ServerResponseListener  aSrl, Context aContext ){
		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		// generateRequest needs the context set just above in order to read the token.
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting GetAvailableDdi......");
			ObjectMapper mapper = new ObjectMapper();

			String jsonRequest = mapper.writeValueAsString(req);
			Logger.log("Request: " + jsonRequest);			

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/GetAvailableDdi/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					

			Logger.log("Response: " + httpResult.a());
			GetAvailableDdiResponse response = new ObjectMapper().readValue(httpResult.a(), GetAvailableDdiResponse.class);
			object = new ResponseObject(  response,GET_AVAILABLE_DDI_REQUEST );	

		} catch (Exception e) {
			e.printStackTrace();
			// A failed call still returns a ResponseObject, with a null body, the message and the
			// exception, so onPostExecute can validate it.
			object = new ResponseObject(  null,GET_AVAILABLE_DDI_REQUEST,e.getMessage(), e );	
		}		

		return object;
	}

	@Override
	protected void generateRequest() {
		req = new GetAvailableDdiRequest();
		// The token is the only field, so this line alone decides what the server receives. An
		// expired token is handled by the renewal path in BaseAsyncTask.
		req.setApiToken( AppPreferences.getInstance().getApiToken(this.getApplicationContext() )  )  ;
	}


}
