/*
 * JSON body of four strings (account number, password, app version and app type), each sent under
 * the key named in its getter annotation.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class LoginRequest extends BaseRequest {
	private String mAccountNo;
	private String mPassword;
	/**
	 * appVersion and appType are set separately from the credentials, and either one stays null if
	 * left unset.
	 */
	private String mAppVersion;
	private String mAppType;

	@JsonGetter("accountNo")
	@JsonWriteNullProperties
	public String getAccountNo() {
		return mAccountNo;
	}

	@JsonSetter("accountNo")
	public void setAccountNo(String iAccountNo) {
		this.mAccountNo = iAccountNo;
	}

	@JsonGetter("password")
	@JsonWriteNullProperties
	public String getPassword() {
		return mPassword;
	}

	@JsonSetter("password")
	public void setPassword(String iPassword) {
		this.mPassword = iPassword;
	}

	@JsonGetter("appVersion")
	@JsonWriteNullProperties
	public String getAppVersion() {
		return mAppVersion;
	}

	@JsonSetter("appVersion")
	public void setAppVersion(final String iAppVersion) {
		this.mAppVersion = iAppVersion;
	}
	@JsonGetter("appType")
	@JsonWriteNullProperties
	public String getAppType() {
		return mAppType;
	}
	@JsonSetter("appType")
	public void setAppType(String mType) {
		this.mAppType = mType;
	}

}
