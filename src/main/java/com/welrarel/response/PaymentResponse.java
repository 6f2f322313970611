/*
 * Holds the balance string that Jackson reads from and writes to the JSON key balance, next to the
 * BaseResponse fields, with unknown keys ignored.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResponse extends BaseResponse {
	
	private String mBalance;
	
	@JsonGetter("balance")
	@JsonWriteNullProperties
	public String getBalance() {
		return mBalance;
	}

	@JsonSetter("balance")
	public void setBalance(String mBalance) {
		this.mBalance = mBalance;
	}
	
}
