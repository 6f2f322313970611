/* Stand-in for the PayPal REST SDK's Transaction (billing; not served). */
package com.paypal.a.a;

public class j {
	private String description;
	private b amount;

	public void a(String description) {
		this.description = description;
	}

	public void a(b amount) {
		this.amount = amount;
	}
}
