/*
 * Jackson-mapped signup body that holds country, email, phone, app version and app type as plain
 * strings. Each field is read and written under the JSON key named in its getter and setter
 * annotations, in addition to whatever BaseRequest holds.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class SignupRequest extends BaseRequest {

	private String mCountry;
	private String mEmail;
	private String mPhone;
	/**
	 * No field is checked or reformatted here, so the mapper sees exactly the string the caller
	 * set, including null.
	 */
	private String mAppVersion;
	private String mAppType;
	
	@JsonGetter("country")
	@JsonWriteNullProperties
	public String getCountry()
	{
		return mCountry;
	}
	
	@JsonSetter("country")
	public void setCountry(String aCountry)
	{
		this.mCountry = aCountry;
	}
	
	@JsonGetter("email")
	@JsonWriteNullProperties
	public String getEmail()
	{
		return mEmail;
	}
	
	@JsonSetter("email")
	public void setEmail(String aEmail)
	{
		this.mEmail = aEmail;
	}
	
	@JsonGetter("phone")
	@JsonWriteNullProperties
	public String getPhone()
	{
		return mPhone;
	}
	
	@JsonSetter("phone")
	public void setPhone(String aPhone)
	{
		this.mPhone = aPhone;
	}
	
	@JsonGetter("appVersion")
	@JsonWriteNullProperties
	public String getAppVersion()
	{
		return mAppVersion;
	}
	
	@JsonSetter("appVersion")
	public void setAppVersion(String aAppVersion)
	{
		this.mAppVersion = aAppVersion;
	}
	
	
	@JsonGetter("appType")
	@JsonWriteNullProperties
	public String getAppType()
	{
		return mAppType;
	}
	
	@JsonSetter("appType")
	public void setAppType(String aAppType)
	{
		this.mAppType = aAppType;
	}
}
