package com.welrarel.data;

/**
 * Plain mutable holder. Ints default to 0 and strings to null until set. recordId, numberType,
 * dateTime, address, note, level, region, rank and weight have setters but no getters, so they
 * cannot be read back through this class.
 */
public class CallSummary {
	
	private int recordId;
	private String sessionKey;
	private int sipRelayPort;
	private String relayHost;
	private String numberType;
	private String dateTime;
	private int rtcpPort;
	private int rtpSendPort;
	private String address;
	
	private int mediaRelayPort;
	private String note;
	private int level;
	private String region;
	private int sessionId;
	private int rtpBundleSize;
	private int rank;
	private int weight;
	private int connectionIndex;
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSipRelayPort(int sipRelayPort) {
		this.sipRelayPort = sipRelayPort;
	}
	public int getSipRelayPort() {
		return sipRelayPort;
	}	
	public void setRelayHost(String relayHost) {
		this.relayHost = relayHost;
	}
	
	public String getRelayHost() {
		return relayHost;
	}
	
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public void setRtcpPort(int rtcpPort) {
		this.rtcpPort = rtcpPort;
	}
	
	public int getRtcpPort() {
		return rtcpPort;
	}
	public void setRtpSendPort(int rtpSendPort) {
		this.rtpSendPort = rtpSendPort;
	}
	
	public int getRtpSendPort(){
		return rtpSendPort;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * @param mediaRelayPort the mediaRelayPort to set
	 */
	public void setMediaRelayPort(int mediaRelayPort) {
		this.mediaRelayPort = mediaRelayPort;
	}
	/**
	 * @return the mediaRelayPort
	 */
	public int getMediaRelayPort() {
		return mediaRelayPort;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the sessionId
	 */
	public int getSessionId() {
		return sessionId;
	}
	/**
	 * @return the rtpBundleSize
	 */
	public int getRtpBundleSize() {
		return rtpBundleSize;
	}
	/**
	 * @param rtpBundleSize the rtpBundleSize to set
	 */
	public void setRtpBundleSize(int rtpBundleSize) {
		this.rtpBundleSize = rtpBundleSize;
	}
	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}
	/**
	 * @param connectionIndex the connectionIndex to set
	 */
	public void setConnectionIndex(int connectionIndex) {
		this.connectionIndex = connectionIndex;
	}
	
	/**
	 * @return the connectionIndex
	 */
	public int getConnectionIndex() {
		return connectionIndex;
	}
	

}
