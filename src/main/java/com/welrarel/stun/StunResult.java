package com.welrarel.stun;

import de.javawi.jstun.test.DiscoveryInfo;

import java.net.InetAddress;

/**
 * What StunClient learned: jstun's DiscoveryInfo under the names StunClient and CallHandler use.
 */
public class StunResult extends DiscoveryInfo {

	public StunResult(InetAddress localAddress) {
		super(localAddress);
	}

	public void setPublicIp(InetAddress address) {
		setPublicIP(address);
	}

	public void setBlockedUdp() {
		setBlockedUDP();
	}

	public boolean hasError() {
		return isError();
	}

	public InetAddress getAddress() {
		return getPublicIP();
	}

	public int getPort() {
		return getPublicPort();
	}
}
