/*
 * Sign-up reply fields on top of BaseResponse: agent id, API token, currency, password and a
 * rate-sheet version. Jackson binds each one to the JSON key named in its annotations and ignores
 * unknown keys.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignupResponse extends BaseResponse {
	
	private String mAgentId;
	private String mApiToken;
	private String mCurrency;
	/**
	 * This is a primitive int, so a reply without rateSheetVersion leaves it at 0, and there is
	 * never a null for it to write.
	 */
	private int mRateSheetVersion;
	/**
	 * Kept as a plain string and, like the other fields, written back out under its key whenever
	 * the object is serialized.
	 */
	private String mPassword;
	
	
    @JsonGetter("rateSheetVersion")
    @JsonWriteNullProperties
    public int getRateSheetVersion() {
        return mRateSheetVersion;
    }

    @JsonSetter("rateSheetVersion")
    public void setRateSheetVersion(int mRateSheetVersion) {
        this.mRateSheetVersion = mRateSheetVersion;
    }
	
	
	@JsonGetter("currency")
	@JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}
	
	@JsonSetter("currency")
	public void setCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}
	
	@JsonGetter("apiToken")
	@JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}

	@JsonSetter("apiToken")
	public void setApiToken(String mApiToken) {
		this.mApiToken = mApiToken;
	}

	@JsonGetter("agentId")
	@JsonWriteNullProperties
	public String getAgentId() {
		return mAgentId;
	}
	
	@JsonSetter("agentId")
	public void setAgentId(String mAgentId) {
		this.mAgentId = mAgentId;
	}
	
	@JsonGetter("password")
	@JsonWriteNullProperties
	public String getPassword() {
		return mPassword;
	}
	
	@JsonSetter("password")
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	

}
