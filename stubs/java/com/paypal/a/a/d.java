/* Stand-in for the PayPal REST SDK's CreditCard (billing; not served). */
package com.paypal.a.a;

public class d {
	private String type;
	private String number;
	private int expireMonth;
	private int expireYear;
	private String firstName;
	private String lastName;

	public void b(String type) {
		this.type = type;
	}

	public void a(String number) {
		this.number = number;
	}

	public void a(int expireMonth) {
		this.expireMonth = expireMonth;
	}

	public void b(int expireYear) {
		this.expireYear = expireYear;
	}

	public void c(String firstName) {
		this.firstName = firstName;
	}

	public void d(String lastName) {
		this.lastName = lastName;
	}

	/** The number; a created payment keeps only its last four digits. */
	public String a() {
		return number;
	}

	public String b() {
		return type;
	}

	public String c() {
		return firstName;
	}

	public String d() {
		return lastName;
	}
}
