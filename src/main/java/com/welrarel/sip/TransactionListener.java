/*
 * Callbacks a transaction uses to report provisional and final codes.
 */
package com.welrarel.sip;

public interface TransactionListener {
	
	public void onStatus(int code);
	public void onStatusWithMethod(int code, String request_method);

}
