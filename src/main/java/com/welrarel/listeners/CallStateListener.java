/*
 * Callback for a call's text messages and for the moment it connects.
 */
package com.welrarel.listeners;

public interface CallStateListener {
	public void onMessage(String message);

	public void onConnected();
}
