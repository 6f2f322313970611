/* Stand-in for the PayPal REST SDK's API context (billing; not served): holds token and settings. */
package com.paypal.base.rest;

import java.util.Map;

public class APIContext {
	private final String accessToken;
	private Map<String, String> configurationMap;

	public APIContext(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setConfigurationMap(Map<String, String> configurationMap) {
		this.configurationMap = configurationMap;
	}
}
