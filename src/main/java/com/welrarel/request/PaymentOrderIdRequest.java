/*
 * JSON body with two string keys, apiToken and accountNo. Both stay null until set, and the
 * annotations, not the field names, fix the keys.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class PaymentOrderIdRequest extends BaseRequest {
	private String mApiToken;
	private String mAccountNo;

	@JsonGetter("apiToken")
	@JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}

	@JsonSetter("apiToken")
	public void setApiToken(String iApiToken) {
		this.mApiToken = iApiToken;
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
