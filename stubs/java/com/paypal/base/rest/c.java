/* Stand-in for the PayPal REST SDK's OAuth token credential (billing; not served): no network. */
package com.paypal.base.rest;

import java.util.Map;

public class c {
	private final String clientId;

	public c(String clientId, String clientSecret, Map<String, String> configurationMap) {
		this.clientId = clientId;
	}

	/** The access token; issued locally, it opens nothing: approval is decided by the payment. */
	public String a() {
		return "Bearer " + clientId;
	}
}
