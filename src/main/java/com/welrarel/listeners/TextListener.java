/*
 * Callback that delivers one text message at a time.
 */
package com.welrarel.listeners;

public interface TextListener {
	public void onText(String message);
}
