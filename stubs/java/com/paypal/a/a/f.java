/* Stand-in for the PayPal REST SDK's FundingInstrument (billing; not served). */
package com.paypal.a.a;

public class f {
	private d creditCard;

	public void a(d creditCard) {
		this.creditCard = creditCard;
	}

	public d a() {
		return creditCard;
	}
}
