/* Stand-in for the PayPal REST SDK's Amount (billing; not served). */
package com.paypal.api.payments;

public class Amount {
	private String currency;
	private String total;

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
