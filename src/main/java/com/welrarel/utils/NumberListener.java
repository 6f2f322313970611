package com.welrarel.utils;

/**
 * Receives the dial pad's rate lookup: the rate and the country name of the typed number, or two
 * nulls when nothing matches.
 */
public interface NumberListener {
	void onLookupResult(String rate, String country);
}
