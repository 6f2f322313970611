package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Session data returned on login. Unknown keys are skipped, and any string key missing from the
 * reply stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends BaseResponse {

	private String	mAgentId;
	/**
	 * Boxed so an absent "userFlag" stays null instead of reading as 0.
	 */
	private Integer	mUserFlag;
	private String	mPassword;
	private String	mPin;
	private String	mCountry;
	private String	mDnis;
	private String	mDestinationNumber;
	private String	mEmail;
	/**
	 * Count kept as the string the server sends; it is not parsed into a number here.
	 */
	private String	mNoOfPayment;
	private String	mApiToken;
	/**
	 * Primitive, so a reply without "userVerified" reads as false.
	 */
	private boolean	mUserVerified;
	private String	mCurrency;
	/**
	 * Primitive, so a reply without "rateSheetVersion" reads as 0.
	 */
	private int		mRateSheetVersion;

	/**
	 * @return the rateSheetVersion
	 */
	@JsonGetter("rateSheetVersion")
	@JsonWriteNullProperties
	public int getRateSheetVersion() {
		return mRateSheetVersion;
	}

	/**
	 * @param rateSheetVersion
	 *            the rateSheetVersion to set
	 */
	@JsonSetter("rateSheetVersion")
	public void setRateSheetVersion(int rateSheetVersion) {
		mRateSheetVersion = rateSheetVersion;
	}

	/**
	 * @return the currency
	 */
	@JsonGetter("currency")
	@JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	@JsonSetter("currency")
	public void setCurrency(String currency) {
		mCurrency = currency;
	}

	/**
	 * @return the apiToken
	 */
	@JsonGetter("apiToken")
	@JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}

	/**
	 * @param apiToken
	 *            the apiToken to set
	 */
	@JsonSetter("apiToken")
	public void setApiToken(String apiToken) {
		mApiToken = apiToken;
	}

	/**
	 * @return the userVerified
	 */
	@JsonGetter("userVerified")
	@JsonWriteNullProperties
	public boolean getUserVerified() {
		return mUserVerified;
	}

	/**
	 * @param userVerified
	 *            the userVerified to set
	 */
	@JsonSetter("userVerified")
	public void setUserVerified(boolean userVerified) {
		mUserVerified = userVerified;
	}

	/**
	 * @return the agentId
	 */
	@JsonGetter("agentId")
	@JsonWriteNullProperties
	public String getAgentId() {
		return mAgentId;
	}

	/**
	 * @param agentId
	 *            the agentId to set
	 */
	@JsonSetter("agentId")
	public void setAgentId(String agentId) {
		mAgentId = agentId;
	}

	/**
	 * @return the userFlag
	 */
	@JsonGetter("userFlag")
	@JsonWriteNullProperties
	public Integer getUserFlag() {
		return mUserFlag;
	}

	/**
	 * @param userFlag
	 *            the userFlag to set
	 */
	@JsonSetter("userFlag")
	public void setUserFlag(Integer userFlag) {
		mUserFlag = userFlag;
	}

	/**
	 * @return the pin
	 */
	@JsonGetter("pin")
	@JsonWriteNullProperties
	public String getPin() {
		return mPin;
	}

	/**
	 * @param pin
	 *            the pin to set
	 */
	@JsonSetter("pin")
	public void setPin(String pin) {
		mPin = pin;
	}

	/**
	 * @return the password
	 */
	@JsonGetter("password")
	@JsonWriteNullProperties
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	@JsonSetter("password")
	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * @return the country
	 */
	@JsonGetter("country")
	@JsonWriteNullProperties
	public String getCountry() {
		return mCountry;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	@JsonSetter("country")
	public void setCountry(String country) {
		mCountry = country;
	}

	/**
	 * @return the dnis
	 */
	@JsonGetter("dnis")
	@JsonWriteNullProperties
	public String getDnis() {
		return mDnis;
	}

	/**
	 * @param dnis
	 *            the dnis to set
	 */
	@JsonSetter("dnis")
	public void setDnis(String dnis) {
		mDnis = dnis;
	}

	/**
	 * @return the destinationNumber
	 */
	@JsonGetter("destinationNumber")
	@JsonWriteNullProperties
	public String getDestinationNumber() {
		return mDestinationNumber;
	}

	/**
	 * @param destinationNumber
	 *            the destinationNumber to set
	 */
	@JsonSetter("destinationNumber")
	public void setDestinationNumber(String destinationNumber) {
		mDestinationNumber = destinationNumber;
	}

	/**
	 * @return the email
	 */
	@JsonGetter("email")
	@JsonWriteNullProperties
	public String getEmail() {
		return mEmail;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	@JsonSetter("email")
	public void setEmail(String email) {
		mEmail = email;
	}

	@JsonGetter("noOfPayment")
	@JsonWriteNullProperties
	public String getNoOfPayment() {
		return mNoOfPayment;
	}

	@JsonSetter("noOfPayment")
	public void setNoOfPayment(String noOfPayment) {
		mNoOfPayment = noOfPayment;
	}
}
