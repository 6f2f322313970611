/*
 * A credit entry holding one int amount, bound to the JSON key amount.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class CreditBean {
	private int	mAmount;

	/**
	 * @return the amount
	 */
	@JsonGetter("amount")
	@JsonWriteNullProperties
	public int getAmount() {
		return mAmount;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	@JsonSetter("amount")
	public void setAmount(int amount) {
		mAmount = amount;
	}
}
