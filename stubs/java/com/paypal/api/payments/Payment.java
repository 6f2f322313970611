/*
 * Stand-in for the PayPal REST SDK's Payment (billing; not served): no network. Creating a payment
 * answers state "failed" (not approved) unless a test has called setApproved(true); nothing in the
 * app calls it.
 */
package com.paypal.api.payments;

import com.paypal.base.rest.APIContext;

import java.util.List;
import java.util.UUID;

public class Payment {
	private static boolean approved;

	private String id;
	private String intent;
	private String state;
	private Payer payer;
	private List<Transaction> transactions;

	/** For tests only: whether created payments are approved from now on. */
	public static void setApproved(boolean approve) {
		approved = approve;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setPayer(Payer payer) {
		this.payer = payer;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	/** Creates the payment: it gets an id and its state, and card numbers keep their last four digits. */
	public Payment create(APIContext apiContext) {
		id = "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
		state = approved ? "approved" : "failed";
		if (payer != null && payer.getFundingInstruments() != null) {
			for (FundingInstrument instrument : payer.getFundingInstruments()) {
				String number = instrument.getCreditCard() == null ? null : instrument.getCreditCard().getNumber();
				if (number != null) {
					instrument.getCreditCard().setNumber(number.substring(Math.max(0, number.length() - 4)));
				}
			}
		}
		return this;
	}

	/** The payment id. */
	public String getId() {
		return id;
	}

	public Payer getPayer() {
		return payer;
	}

	/** The state: "approved" or "failed". */
	public String getState() {
		return state;
	}
}
