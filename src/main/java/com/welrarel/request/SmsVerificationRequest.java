/*
 * Jackson-mapped body that pairs an account number and an API token with an SMS verification code.
 * These are exposed under the JSON keys accountNo, smsVerificationCode and apiToken, in addition
 * to whatever BaseRequest holds.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class SmsVerificationRequest extends BaseRequest {
	
	private String 	mAccountNo;
	/**
	 * The code is kept as a String rather than a number, so a code such as 0123 keeps its leading
	 * zero when serialized.
	 */
	private String 	mSmsVerificationCode;
	private String 	mApiToken;
	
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
	
	@JsonGetter("smsVerificationCode")
	@JsonWriteNullProperties
	public String getSmsVerificationCode()
	{
		return mSmsVerificationCode;
	}
	
	@JsonSetter("smsVerificationCode")
	public void setSmsVerificationCode(String aSmsVerificationCode)
	{
		this.mSmsVerificationCode = aSmsVerificationCode;
	}
	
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
	
}
