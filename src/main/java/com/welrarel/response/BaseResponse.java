/*
 * Status fields shared by the response classes that extend it: a numeric code, a message and an
 * exception text, each bound to a fixed JSON name through its getter and setter.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

	/**
	 * Starts at -1 rather than 0, so a body without statusCode reads as -1; for example
	 * {"statusMsg":"ok"} leaves the code at -1 and the exception null.
	 */
	private int		mStatusCode	= -1;
	private String	mStatusMsg;
	private String	mException;

	@JsonGetter("statusCode")
	@JsonWriteNullProperties
	public int getStatusCode() {
		return mStatusCode;
	}

	@JsonSetter("statusCode")
	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	@JsonGetter("statusMsg")
	@JsonWriteNullProperties
	public String getStatusMsg() {
		return mStatusMsg;
	}

	@JsonSetter("statusMsg")
	public void setStatusMsg(String statusMsg) {
		mStatusMsg = statusMsg;
	}

	@JsonGetter("exception")
	@JsonWriteNullProperties
	public String getException() {
		return mException;
	}

	@JsonSetter("exception")
	public void setException(String ex) {
		mException = ex;
	}
}
