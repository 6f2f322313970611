/* Stand-in for the PayPal REST SDK's Payer (billing; not served). */
package com.paypal.a.a;

import java.util.List;

public class g {
	private List<f> fundingInstruments;
	private String paymentMethod;
	private h payerInfo;

	public void a(List<f> fundingInstruments) {
		this.fundingInstruments = fundingInstruments;
	}

	public void a(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void a(h payerInfo) {
		this.payerInfo = payerInfo;
	}

	public List<f> a() {
		return fundingInstruments;
	}
}
