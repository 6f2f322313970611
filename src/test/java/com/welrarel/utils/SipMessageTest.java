package com.welrarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The parsing rules SipEngine and its dialogs rest on. */
public class SipMessageTest {

	private static SipMessage parse(String text) {
		byte[] data = (text + "\u0000\u0000").getBytes();
		return new SipMessage(data, data.length - 2);
	}

	@Test
	public void readsARequestWithCompactHeadersAndAnSdpOffer() {
		SipMessage invite = parse("INVITE sip:1001@10.0.0.2:5070 SIP/2.0\r\n"
				+ "v: SIP/2.0/UDP 10.0.0.9:5060;branch=z9hG4bKfirst;rport\r\n"
				+ "Via: SIP/2.0/UDP 10.0.0.8:5060;branch=z9hG4bKsecond\r\n"
				+ "f: \"Bob\" <sip:1002@10.0.0.9;user=phone>;tag=abc\r\n"
				+ "t: <sip:1001@10.0.0.2>\r\n"
				+ "i: call-1@10.0.0.9\r\n"
				+ "CSeq: 7 INVITE\r\n"
				+ "m: <sip:1002@10.0.0.9:5062>\r\n"
				+ "l: 53\r\n\r\n"
				+ "v=0\r\nc=IN IP4 10.0.0.9\r\nm=audio 4000 RTP/AVP 18 101\r\nextra after the body");

		assertTrue(invite.isRequest());
		assertTrue(invite.isValid());
		assertFalse(invite.isResponse());
		assertEquals("INVITE", invite.get("sip-msg"));
		assertEquals("call-1@10.0.0.9", invite.get("call-id"));
		assertEquals("z9hG4bKfirst", invite.get("branch"));
		assertEquals("abc", invite.get("from-tag"));
		assertEquals("", invite.get("to-tag"));
		assertEquals("1002", invite.get("from-user"));
		assertEquals("1001", invite.get("to-user"));
		assertEquals("1002", invite.get("Contact-user"));
		assertEquals("10.0.0.9:5062", invite.get("Contact-ip"));
		assertEquals("7", invite.get("cseq-number"));
		assertEquals("INVITE", invite.get("cseq-method"));
		assertEquals("10.0.0.9", invite.get("rtp-send-ip"));
		assertEquals("4000", invite.get("rtp-send-port"));
		assertEquals("18", invite.get("rtp-payload-type"));
		assertEquals("v=0\r\nc=IN IP4 10.0.0.9\r\nm=audio 4000 RTP/AVP 18 101\r\n", invite.get("msg_body"));
		assertEquals("", invite.get("Expires"));
		assertEquals("call-1@10.0.0.9:abc:", invite.getDialogId(true));
		assertEquals("call-1@10.0.0.9::", invite.getDialogId(false));
		assertEquals("call-1@10.0.0.9:INVITE:7:z9hG4bKfirst", invite.getTransactionKey());
	}

	@Test
	public void readsAResponseWithItsChallenge() {
		SipMessage challenge = parse("SIP/2.0 401 Unauthorized\r\n"
				+ "Via: SIP/2.0/UDP 10.0.0.2:5070;branch=z9hG4bKreg\r\n"
				+ "From: <sip:1001@10.0.0.9>;tag=mine\r\n"
				+ "To: <sip:1001@10.0.0.9>;tag=theirs\r\n"
				+ "Call-ID: reg-1\r\n"
				+ "CSeq: 2 REGISTER\r\n"
				+ "Contact: <sip:1001@10.0.0.2:5070>;expires=120\r\n"
				+ "WWW-Authenticate: Digest realm=\"example, inc\", nonce=\"n0nce\",qop=auth, opaque=\"op\"\r\n\r\n");

		assertTrue(challenge.isResponse());
		assertFalse(challenge.isRequest());
		assertFalse(challenge.isSuccess());
		assertEquals(401, challenge.getStatusCode());
		assertEquals("example, inc", challenge.get("realm"));
		assertEquals("n0nce", challenge.get("nonce"));
		assertEquals("auth", challenge.get("qop"));
		assertEquals("op", challenge.get("opaque"));
		assertEquals("120", challenge.get("Contact-expire"));
		assertEquals("reg-1:mine:theirs", challenge.getDialogId(true));
		assertEquals("reg-1:mine:", challenge.getDialogId(false));
		assertTrue(parse("SIP/2.0 202 Accepted\r\n\r\n").isSuccess());
	}

	@Test
	public void takesOtherDatagramsForNoSipMessage() {
		for (String text : new String[] { "hello there", "\u007f\u0000\u0000\u0001\u0013\u0088\u0013\u0089", "SIP/2.0 OK" }) {
			SipMessage message = parse(text);
			assertFalse(text, message.isValid());
			assertFalse(text, message.isResponse());
			assertEquals("", message.get("sip-msg"));
		}
	}
}
