/*
 * Jackson-mapped request body that carries an account number and an API token under the JSON keys
 * accountNo and apiToken, in addition to whatever BaseRequest holds. Fields that are never set
 * stay null.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class ResendVerificationSmsRequest extends BaseRequest {
	private String 	mApiToken;
	private String 	mAccountNo;
	
	@JsonGetter("apiToken")
	@JsonWriteNullProperties
	public String getApiToken()
	{
		return mApiToken;
	}
	
	@JsonSetter("apiToken")
	public void setApiToken(String aApiToken)
	{
		this.mApiToken = aApiToken;
	}
	
	@JsonGetter("accountNo")
	@JsonWriteNullProperties
	public String getAccountNo()
	{
		return mAccountNo;
	}
	
	@JsonSetter("accountNo")
	public void setAccountNo(String aAccountNo)
	{
		this.mAccountNo = aAccountNo;
	}
}
