/*
 * JSON body of five strings, a boxed Integer and a boxed Boolean, each bound to a key through its
 * getter and setter annotations.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class CreditOptionRequest extends BaseRequest {
	private String mCurrency;
	private String mApiToken;
	private String mCountry;
	private String mAgentId;
	/**
	 * Integer rather than int, so the flag can be left null instead of defaulting to 0. Unboxing a
	 * null from getUserFlag into an int throws NullPointerException.
	 */
	private Integer mUserFlag;
	private String mAccountNo;
	/**
	 * Boolean allows three states: true, false, and null when never set. The setter stores the
	 * value as given.
	 */
	private Boolean mOnlyOffer;

	@JsonGetter("currency")
	@JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}

	@JsonSetter("currency")
	public void setCurrency(String iCurrency) {
		this.mCurrency = iCurrency;
	}

	@JsonGetter("apiToken")
	@JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}

	@JsonSetter("apiToken")
	public void setApiToken(String iApiToken) {
		this.mApiToken = iApiToken;
	}

	@JsonGetter("country")
	@JsonWriteNullProperties
	public String getCountry() {
		return mCountry;
	}

	@JsonSetter("country")
	public void setCountry(String iCountry) {
		this.mCountry = iCountry;
	}

	@JsonGetter("agentId")
	@JsonWriteNullProperties
	public String getAgentId() {
		return mAgentId;
	}

	@JsonSetter("agentId")
	public void setAgentId(String iAgentId) {
		this.mAgentId = iAgentId;
	}

	@JsonGetter("userFlag")
	@JsonWriteNullProperties
	public Integer getUserFlag() {
		return mUserFlag;
	}

	@JsonSetter("userFlag")
	public void setUserFlag(Integer iUserFlag) {
		this.mUserFlag = iUserFlag;
	}

	@JsonGetter("accountNo")
	@JsonWriteNullProperties
	public String getAccountNo() {
		return mAccountNo;
	}

	@JsonSetter("accountNo")
	public void setAccountNo(String iAccountNo) {
		this.mAccountNo = iAccountNo;
	}

	/**
	 * The key is onlyOffer while the field is mOnlyOffer; only the annotation string has to match
	 * what the server expects.
	 */
	@JsonGetter("onlyOffer")
	@JsonWriteNullProperties
	public Boolean getOnlyOffer() {
		return mOnlyOffer;
	}

	@JsonSetter("onlyOffer")
	public void setOnlyOffer(Boolean onlyOffer) {
		this.mOnlyOffer = onlyOffer;
	}
}
