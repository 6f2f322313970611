/* Stand-in for the PayPal REST SDK's PayerInfo (billing; not served). */
package com.paypal.a.a;

public class h {
	private String email;
	private String firstName;
	private String lastName;

	public void a(String email) {
		this.email = email;
	}

	public void b(String firstName) {
		this.firstName = firstName;
	}

	public void c(String lastName) {
		this.lastName = lastName;
	}
}
