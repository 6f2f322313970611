/*
 * Builds the duplicate-detection key for an incoming MESSAGE by joining Call-ID, from-tag and
 * to-tag with no separator.
 */
package com.welrarel.sip;

class MessageKey {

	private String callId;

	private String fromTag;
	private String toTag;
	final IncomingCallHandler owner;

	public MessageKey(IncomingCallHandler owner, String callId,
			String fromTag, String toTag) {
		this.owner = owner;
		this.callId = callId;
		this.fromTag = fromTag;
		this.toTag = toTag;
	}

	@Override
	public String toString() {
		return this.callId + this.fromTag + this.toTag;
	}

}
