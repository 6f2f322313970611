package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Unknown keys in the reply are skipped, so added server fields do not break parsing. Status
 * fields are inherited from BaseResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDdiResponse extends BaseResponse {

	private String	mPin;
	private String	mPassword;
	/**
	 * Primitive, so a reply without "newPin" reads as false.
	 */
	private boolean	mNewPin;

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
	 * @return the newPin
	 */
	@JsonGetter("newPin")
	@JsonWriteNullProperties
	public boolean getNewPin() {
		return mNewPin;
	}

	/**
	 * @param newPin
	 *            the newPin to set
	 */
	@JsonSetter("newPin")
	public void setNewPin(boolean newPin) {
		mNewPin = newPin;
	}
}
