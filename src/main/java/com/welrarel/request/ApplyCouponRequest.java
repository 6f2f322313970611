/*
 * JSON body of four strings and one int, bound to keys through Jackson 1.x getter and setter
 * annotations, like the other request classes.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class ApplyCouponRequest extends BaseRequest {
	private String mAccountNo;
	private String mCouponCode;
	private String mApiToken;
	/**
	 * A primitive int, so an unset amount is sent as 0, never null, while the string fields stay
	 * null until set.
	 */
	private int mTopupAmount;
	private String mCurrency;

	@JsonGetter("accountNo")
	@JsonWriteNullProperties
	public String getAccountNo() {
		return mAccountNo;
	}

	@JsonSetter("accountNo")
	public void setAccountNo(String iAccountNo) {
		this.mAccountNo = iAccountNo;
	}

	@JsonGetter("couponCode")
	@JsonWriteNullProperties
	public String getCouponCode() {
		return mCouponCode;
	}

	@JsonSetter("couponCode")
	public void setCouponCode(String iCouponCode) {
		this.mCouponCode = iCouponCode;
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

	@JsonGetter("topupAmount")
	@JsonWriteNullProperties
	public int getTopupAmount() {
		return mTopupAmount;
	}

	/**
	 * The key topupAmount must be the same in the getter and setter annotations for the value to
	 * round-trip.
	 */
	@JsonSetter("topupAmount")
	public void setTopupAmount(int iTopupAmout) {
		this.mTopupAmount = iTopupAmout;
	}
	@JsonGetter("currency")
	@JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}
	@JsonSetter("currency")
	public void setCurrency(String iCurrency) {
		this.mCurrency = iCurrency;
	}

}
