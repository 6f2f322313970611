/* Stand-in for the PayPal REST SDK's Payer (billing; not served). */
package com.paypal.api.payments;

import java.util.List;

public class Payer {
	private List<FundingInstrument> fundingInstruments;
	private String paymentMethod;
	private PayerInfo payerInfo;

	public void setFundingInstruments(List<FundingInstrument> fundingInstruments) {
		this.fundingInstruments = fundingInstruments;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setPayerInfo(PayerInfo payerInfo) {
		this.payerInfo = payerInfo;
	}

	public List<FundingInstrument> getFundingInstruments() {
		return fundingInstruments;
	}
}
