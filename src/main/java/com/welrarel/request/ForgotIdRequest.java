/*
 * JSON body holding an email and an account number, each null until set and bound to its key
 * through Jackson 1.x getter and setter annotations.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class ForgotIdRequest extends BaseRequest {
	private String mEmail;
	private String mAccountNo;

	@JsonGetter("email")
	@JsonWriteNullProperties
	public String getEmail() {
		return mEmail;
	}

	@JsonSetter("email")
	public void setEmail(String iEmail) {
		this.mEmail = iEmail;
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

}
