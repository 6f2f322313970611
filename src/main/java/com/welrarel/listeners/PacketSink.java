/*
 * Receives outgoing packets; CallHandler implements it and passes itself to AudioEngine.
 */
package com.welrarel.listeners;

public interface PacketSink {
	public void send(byte[] packet);
}
