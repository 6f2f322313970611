package com.welrarel.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One received SIP request or response, parsed from the datagram's bytes. Header names are
 * looked up without regard to case; besides the headers themselves it holds derived keys:
 * sip-msg (request method), cseq-number, cseq-method, branch (first Via), from-tag, to-tag,
 * from-user, to-user, Contact-user, Contact-ip (host[:port] of the Contact URI),
 * Contact-expire, nonce, realm, qop, opaque (from the auth challenge), msg_body and, from an
 * SDP body, rtp-send-ip, rtp-send-port and rtp-payload-type. A missing key reads as "".
 */
public class SipMessage {

	private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private boolean request = false;
	private boolean response = false;
	private int statusCode = 0;
	private String content = "";

	public SipMessage(byte[] data, int length) {
		String text = new String(data, 0, Math.min(length, data.length));
		int end = text.indexOf("\r\n\r\n");
		int bodyStart = end + 4;
		if (end < 0) {
			end = text.indexOf("\n\n");
			bodyStart = end + 2;
		}
		if (end < 0) {
			end = text.length();
			bodyStart = end;
		}
		String[] lines = text.substring(0, end).split("\r?\n");
		parseStartLine(lines[0].trim());
		if (!request && !response) {
			return;
		}
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim();
			if (name.length() == 1 && "vftimlc".indexOf(name.toLowerCase()) >= 0) {
				// compact header forms
				name = new String[] { "Via", "From", "To", "Call-ID", "Contact", "Content-Length", "Content-Type" }["vftimlc".indexOf(name.toLowerCase())];
			}
			String value = lines[i].substring(colon + 1).trim();
			String previous = headers.get(name);
			headers.put(name, previous == null ? value : previous + ", " + value);
		}
		content = text.substring(Math.min(bodyStart, text.length()));
		try {
			int contentLength = Integer.parseInt(getHeader("Content-Length"));
			if (contentLength >= 0 && contentLength < content.length()) {
				content = content.substring(0, contentLength);
			}
		} catch (NumberFormatException e) {
		}
		deriveKeys();
	}

	private void parseStartLine(String line) {
		String[] parts = line.split(" ", 3);
		if (parts.length < 2) {
			return;
		}
		if (parts[0].equals("SIP/2.0")) {
			try {
				statusCode = Integer.parseInt(parts[1]);
				response = true;
			} catch (NumberFormatException e) {
			}
		} else if (parts.length == 3 && parts[2].equals("SIP/2.0") && parts[0].matches("[A-Z]+")) {
			request = true;
			headers.put("sip-msg", parts[0]);
		}
	}

	private void deriveKeys() {
		String[] cseq = getHeader("CSeq").split("\\s+");
		if (cseq.length == 2) {
			headers.put("cseq-number", cseq[0]);
			headers.put("cseq-method", cseq[1]);
		}
		String via = getHeader("Via");
		int comma = via.indexOf(',');
		headers.put("branch", param(comma < 0 ? via : via.substring(0, comma), "branch"));
		headers.put("from-tag", param(afterUri(getHeader("From")), "tag"));
		headers.put("to-tag", param(afterUri(getHeader("To")), "tag"));
		headers.put("from-user", uriUser(getHeader("From")));
		headers.put("to-user", uriUser(getHeader("To")));
		String contact = getHeader("Contact");
		headers.put("Contact-user", uriUser(contact));
		headers.put("Contact-ip", uriHost(contact));
		headers.put("Contact-expire", param(afterUri(contact), "expires"));
		String challenge = getHeader("WWW-Authenticate");
		if (challenge.length() == 0) {
			challenge = getHeader("Proxy-Authenticate");
		}
		for (String key : new String[] { "nonce", "realm", "qop", "opaque" }) {
			Matcher m = Pattern.compile("(?i)[\\s,]" + key + "\\s*=\\s*(\"([^\"]*)\"|[^,\\s]*)").matcher(" " + challenge);
			headers.put(key, !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1));
		}
		headers.put("msg_body", content);
		for (String line : content.split("\r?\n")) {
			if (line.startsWith("c=IN IP4 ")) {
				headers.put("rtp-send-ip", line.substring(9).trim());
			} else if (line.startsWith("m=audio ")) {
				String[] media = line.substring(8).trim().split("\\s+");
				headers.put("rtp-send-port", media[0]);
				if (media.length > 2) {
					headers.put("rtp-payload-type", media[2]);
				}
			}
		}
	}

	/** The value of ";name=value" in a header's parameters, or "". */
	private static String param(String header, String name) {
		for (String part : header.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
				return part.substring(eq + 1).trim();
			}
		}
		return "";
	}

	/** The header's parameters after a <...> URI, so that URI parameters are not read as tags. */
	private static String afterUri(String header) {
		int close = header.indexOf('>');
		return close < 0 ? header : header.substring(close + 1);
	}

	/** user@host[:port] of the first sip: URI in a header value, without parameters. */
	private static String uriUserHost(String header) {
		int start = header.indexOf("sip:");
		if (start < 0) {
			return "";
		}
		String uri = header.substring(start + 4);
		for (char stop : new char[] { '>', ';', ' ', ',' }) {
			if (uri.indexOf(stop) >= 0) {
				uri = uri.substring(0, uri.indexOf(stop));
			}
		}
		return uri;
	}

	private static String uriUser(String header) {
		String uri = uriUserHost(header);
		return uri.indexOf('@') < 0 ? "" : uri.substring(0, uri.indexOf('@'));
	}

	private static String uriHost(String header) {
		String uri = uriUserHost(header);
		return uri.substring(uri.indexOf('@') + 1);
	}

	/** A header or derived key; "" when missing. */
	public String getHeader(String name) {
		String value = headers.get(name);
		return value == null ? "" : value;
	}

	public String get(String name) {
		return getHeader(name);
	}

	/** True for a response: a status line with a code. */
	public boolean isResponse() {
		return response;
	}

	/** True for any well-formed SIP start line, request or response. */
	public boolean isValid() {
		return request || response;
	}

	public boolean isRequest() {
		return request;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return response && statusCode >= 200 && statusCode < 300;
	}

	public boolean hasRtpInfo() {
		return getHeader("rtp-send-ip").length() > 0 && getHeader("rtp-send-port").length() > 0;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Call-ID:from-tag:to-tag, the layout of SipSession.formatDialogId. Without the remote tag,
	 * the sender's tag is left out: the From tag of a request, the To tag of a response.
	 */
	public String getDialogId(boolean withRemoteTag) {
		String fromTag = getHeader("from-tag");
		String toTag = getHeader("to-tag");
		if (request) {
			return getHeader("Call-ID") + ":" + (withRemoteTag ? fromTag : "") + ":" + toTag;
		}
		return getHeader("Call-ID") + ":" + fromTag + ":" + (withRemoteTag ? toTag : "");
	}

	/** Call-ID:CSeq method:CSeq number:branch, the layout of SipTransaction.buildKey. */
	public String getTransactionKey() {
		return getHeader("Call-ID") + ":" + getHeader("cseq-method") + ":" + getHeader("cseq-number") + ":" + getHeader("branch");
	}
}
