/*
 * A mutable holder for a local IP, port and address, a server IP kept as an int, and an assigned
 * port. Only the two ports have getters.
 */
package com.welrarel.data;

public class ResultBean {
	
	private String localIp;
	private int localPort;
	private String localAddress;
	private int serverIp;
	private int assignedPort;
	
	/**
	 * The empty override adds no cleanup when the object is collected.
	 */
	@Override
	protected void finalize() {
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	
	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}
	public int getLocalPort(){
		return localPort;
	}
	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}
	public void setServerIp(int serverIp) {
		this.serverIp = serverIp;
	}
	
	public void setAssignedPort(int assignedPort) {
		this.assignedPort = assignedPort;
	}
	public int getAssignedPort(){
		return assignedPort;
	}
	
}
