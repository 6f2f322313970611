/*
 * Response carrying a dnis string and a destination number on top of the inherited status fields;
 * both are Strings bound to the JSON keys dnis and destinationNumber.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAvailableDdiResponse extends BaseResponse {

	private String	mDnis;
	/**
	 * Held as a String, so a number with a leading plus sign or leading zeros is kept exactly as
	 * received; it is null when absent.
	 */
	private String	mDestinationNumber;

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
}
