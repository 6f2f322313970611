/* Stand-in for the PayPal REST SDK's OAuth token credential (billing; not served): no network. */
package com.paypal.base.rest;

import java.util.Map;

public class OAuthTokenCredential {
	private final String clientId;

	public OAuthTokenCredential(String clientId, String clientSecret, Map<String, String> configurationMap) {
		this.clientId = clientId;
	}

	/** The access token; issued locally, it opens nothing: approval is decided by the payment. */
	public String getAccessToken() {
		return "Bearer " + clientId;
	}
}
