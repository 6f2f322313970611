package com.welrarel.requesttask;

import android.content.Context;

import com.google.resting.a_2;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.a.a;
import com.google.resting.component.content.ContentType;
import com.welrarel.androiddialer.AppPreferences;
import com.welrarel.request.AddDdiRequest;
import com.welrarel.response.AddDdiResponse;
import com.welrarel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Add new DDI request
 */
public class AddDdiTask extends BaseAsyncTask  {

	/**
	 * The hash of a fixed string gives the same id on every run, since String.hashCode depends
	 * only on the characters.
	 */
	public static int ADD_DDI_REQUEST = "AddDdi".hashCode();
	public static int NO_ADD_DDI_REQUEST = "NoAddDdi".hashCode();
	private AddDdiRequest req;
	private String didNumber;
	private String dnisNumber;
	private String pinNumber;
	private String password;
	/**
	 * The response is tagged with this caller-supplied id rather than a fixed constant. The
	 * listener sees whichever id was passed, for example ADD_DDI_REQUEST or NO_ADD_DDI_REQUEST.
	 */
	private int requestId;

	public AddDdiTask( ServerResponseListener  aSrl, Context aContext ,String  aDdiNumber, String  aDnisNumber,String  aPinNumber, String  aPassword, int aRequestId){
		this.srl = aSrl;			
		this.setApplicationContext( aContext);
		this.didNumber  = aDdiNumber;
		this.dnisNumber  = aDnisNumber;
		this.pinNumber  = aPinNumber; 
		this.requestId  = aRequestId; 
		this.password  = aPassword; 
		// Builds the body now, reading account, agent and token from preferences. A token-expiry
		// retry calls it again to pick up the new token.
		generateRequest();
	}

	@Override
	protected ResponseObject doInBackground(String... params) {
		ResponseObject object;
		try {
			Logger.log("Posting AddDdi......");
			ObjectMapper mapper = new ObjectMapper();

			// Neither the request nor the response is logged: they carry the password, PIN and token.
			String jsonRequest = mapper.writeValueAsString(req);

			List<Header> headerList = new ArrayList<Header>();
			headerList.add(new BasicHeader("Authorization", getAuthorizationHeader()));


			// POST over HTTPS port 443 with a UTF-8 JSON body and Basic auth. The response body is
			// mapped into AddDdiResponse.
			a httpResult = a_2.a("https://api.dialer.example/simplecallapi/AddDdi/", 443,null,jsonRequest,
					EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);					

			AddDdiResponse addDdiResponse = new ObjectMapper().readValue(httpResult.a(), AddDdiResponse.class);
			object = new ResponseObject(  addDdiResponse,this.requestId );	

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, network or parse, still yields a result with the same id and a null
			// payload. The listener therefore always gets one answer.
			object = new ResponseObject(  null,this.requestId,e.getMessage(), e );	
		}		

		return object;
	}

	@Override
	protected void generateRequest() {

		req = new AddDdiRequest();

		req.setAccountNo(  AppPreferences.getInstance().getAccountName(this.getApplicationContext()) );
		req.setAgentId(  AppPreferences.getInstance().getAgentId(this.getApplicationContext()) );
		req.setApiToken(AppPreferences.getInstance().getApiToken(this.getApplicationContext() )  )  ;

		req.setDestinationNumber( this.didNumber );
		req.setDnis( this.dnisNumber);
		req.setPin( this.pinNumber);
		req.setPassword(password);   
	}


}
