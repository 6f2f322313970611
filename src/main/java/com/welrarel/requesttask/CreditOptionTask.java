/*
 * Posts currency, country, a user flag, an agent id, an account number, an only-offer flag and the
 * stored API token as JSON to the CreditOption endpoint. The parsed CreditOptionResponse is
 * wrapped in a ResponseObject tagged ADD_CREDIT_OPTION_REQUEST. The constructor builds the request
 * at once, and BaseAsyncTask calls generateRequest again after a token renewal, so the copied
 * fields must still hold the caller's values at that point. Any failure in serializing, posting or
 * parsing yields a ResponseObject with a null body, the message and the exception.
 */
package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.CreditOptionRequest;
import com.welrarel.response.CreditOptionResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Add credit option request
 */
public class CreditOptionTask extends BaseAsyncTask  {

	/**
	 * This id stays the same across runs because it is the hash of a fixed string.
	 */
	public static int ADD_CREDIT_OPTION_REQUEST = "CreditOption".hashCode();
	private CreditOptionRequest req;
	private String currency;
	private String country;
	private int userFlag;
	private String agentId;
	private String accountId;
	private boolean onlyOffer;
	private Context context;

	public CreditOptionTask( ServerResponseListener  aSrl, Context aContext ,String  aCurrency,String  aCountry, int aUserFlag,String aAgentId,String aAccountId,boolean aOnlyOffer){

		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		// The context is also kept in its own field, and generateRequest reads the token through
		// this field rather than through getApplicationContext. The two hold the same value unless
		// setApplicationContext is called later.
		this.context = aContext;
		this.currency  = aCurrency;  
		this.country  = aCountry; 
		this.userFlag  = aUserFlag;
		this.agentId  = aAgentId; 
		this.accountId  = aAccountId; 
		this.onlyOffer = aOnlyOffer;
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting CreditOption......");
			ObjectMapper mapper = new ObjectMapper();

			String jsonRequest = mapper.writeValueAsString(req);
			Logger.log("Request: " + jsonRequest);			

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/CreditOption/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					
			Logger.log("Response: " + httpResult.a());
			CreditOptionResponse response = new ObjectMapper().readValue(httpResult.a(), CreditOptionResponse.class);
			object = new ResponseObject(  response,ADD_CREDIT_OPTION_REQUEST );	

		} catch (Exception e) {
			e.printStackTrace();
			object = new ResponseObject(  null,ADD_CREDIT_OPTION_REQUEST,e.getMessage(), e );	
		}		

		return object;
	}


	@Override
	protected void generateRequest() {
		req = new CreditOptionRequest();		 
		req.setCurrency(this.currency );
		req.setApiToken( AppPreferences.getInstance().getApiToken(context )  )  ;
		req.setCountry( this.country );
		req.setUserFlag (this.userFlag );
		req.setAgentId( this.agentId );
		req.setAccountNo( this.accountId );
		// The only-offer flag and the user flag are primitives, so they are always present in the
		// body, unlike the string fields, which may be null.
		req.setOnlyOffer(this.onlyOffer);
	}


}
