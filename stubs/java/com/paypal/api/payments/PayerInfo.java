/* Stand-in for the PayPal REST SDK's PayerInfo (billing; not served). */
package com.paypal.api.payments;

public class PayerInfo {
	private String email;
	private String firstName;
	private String lastName;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
