/* Stand-in for the PayPal REST SDK's Transaction (billing; not served). */
package com.paypal.api.payments;

public class Transaction {
	private String description;
	private Amount amount;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}
}
