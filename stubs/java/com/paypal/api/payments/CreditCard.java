/* Stand-in for the PayPal REST SDK's CreditCard (billing; not served). */
package com.paypal.api.payments;

public class CreditCard {
	private String type;
	private String number;
	private int expireMonth;
	private int expireYear;
	private String firstName;
	private String lastName;

	public void setType(String type) {
		this.type = type;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setExpireMonth(int expireMonth) {
		this.expireMonth = expireMonth;
	}

	public void setExpireYear(int expireYear) {
		this.expireYear = expireYear;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/** The number; a created payment keeps only its last four digits. */
	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
