/* Stand-in for the PayPal REST SDK's FundingInstrument (billing; not served). */
package com.paypal.api.payments;

public class FundingInstrument {
	private CreditCard creditCard;

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}

	public CreditCard getCreditCard() {
		return creditCard;
	}
}
