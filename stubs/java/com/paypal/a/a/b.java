/* Stand-in for the PayPal REST SDK's Amount (billing; not served). */
package com.paypal.a.a;

public class b {
	private String currency;
	private String total;

	public void a(String currency) {
		this.currency = currency;
	}

	public void b(String total) {
		this.total = total;
	}
}
