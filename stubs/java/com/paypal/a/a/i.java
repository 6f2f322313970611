/*
 * Stand-in for the PayPal REST SDK's Payment (billing; not served): no network. Creating a payment
 * answers state "failed" (not approved) unless a test has called setApproved(true); nothing in the
 * app calls it.
 */
package com.paypal.a.a;

import java.util.List;
import java.util.UUID;

public class i {
	private static boolean approved;

	private String id;
	private String intent;
	private String state;
	private g payer;
	private List<j> transactions;

	/** For tests only: whether created payments are approved from now on. */
	public static void setApproved(boolean approve) {
		approved = approve;
	}

	public void a(String intent) {
		this.intent = intent;
	}

	public void a(g payer) {
		this.payer = payer;
	}

	public void a(List<j> transactions) {
		this.transactions = transactions;
	}

	/** Creates the payment: it gets an id and its state, and card numbers keep their last four digits. */
	public i a(com.paypal.base.rest.a apiContext) {
		id = "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
		state = approved ? "approved" : "failed";
		if (payer != null && payer.a() != null) {
			for (f instrument : payer.a()) {
				String number = instrument.a() == null ? null : instrument.a().a();
				if (number != null) {
					instrument.a().a(number.substring(Math.max(0, number.length() - 4)));
				}
			}
		}
		return this;
	}

	/** The payment id. */
	public String a() {
		return id;
	}

	public g b() {
		return payer;
	}

	/** The state: "approved" or "failed". */
	public String c() {
		return state;
	}
}
