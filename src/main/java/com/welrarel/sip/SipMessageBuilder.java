/*
 * Builds SIP request and response messages as plain text, each header line ending in CRLF and each
 * message ending in a blank line. The constructor fixes the account, the server host and port, the
 * local address and port, and the SDP session name. setTarget stores a user and domain, which the
 * ACK, CANCEL and BYE request lines read later. Most outgoing requests share buildHeaders for Via,
 * From, To, Contact, CSeq and Call-ID, then add a Digest Authorization line from
 * AuthenticationHandler when a nonce is given. Responses copy Via, From, To, Call-ID and CSeq from
 * a received SipMessage and append a local To tag. Callers supply every branch, tag, CSeq and
 * Call-ID, so the builder keeps no per-transaction state.
 */
package com.welrarel.sip;

import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.SipMessage;
import com.welrarel.utils.StringUtils;

public class SipMessageBuilder {

    /**
     * SIP separates header lines with CR LF, and an empty line (two CRLF in a row) ends the
     * headers.
     */
    private static final String CRLF = "\r\n";

    /**
     * user, domain and targetUri stay null until setTarget runs. ACK and CANCEL test targetUri,
     * and BYE tests domain, to choose their request URI.
     */
    private String user;
    private String domain;
    private String targetUri;
    private SipAccount account;
    private String host;
    private int port;
    private String hostPort;
    private String localAddress;
    private int localPort;
    private String sessionName;

    public SipMessageBuilder(SipAccount account, String serverAddress, int port, String localAddress, int localPort, String sessionName) {
        this.account = account;
        this.host = serverAddress;
        this.port = port;
        this.hostPort = serverAddress + ":" + port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.sessionName = sessionName;
    }

    /**
     * user must be non-null, since isEmpty is called on it. An empty user makes targetUri just the
     * domain. For example, ("", "d") gives "d", while ("1001", "d") gives "1001@d".
     */
    public void setTarget(String user, String domain) {
        this.user = user;
        this.domain = domain;
        if (this.user.isEmpty()) {
            targetUri = this.domain;
        } else {
            targetUri = this.user + "@" + this.domain;
        }
    }

    /**
     * Returns the shared header block without the request line and without the closing blank line.
     * Callers append auth, body headers, Content-Length and the blank line after it. The To URI is
     * contactDomain@domain. From is always the account username at hostPort, carrying the caller's
     * tag. Via carries the local address and the branch, plus rport.
     */
    private String buildHeaders(String domain, String contactDomain, String method, int expires, String branch, String tag, String toTag, int cseq, String callId) {
        StringBuilder sb = new StringBuilder();
        // via header
        sb.append("Via")
                .append(": SIP/2.0/UDP ")
                .append(localAddress + ":" + localPort)
                .append(";")
                .append("branch=")
                .append(branch)
                .append(";rport")
                .append(CRLF);
        // from
        sb.append("From")
                .append(": <sip:")
                .append(account.getUsername())
                .append("@")
                .append(hostPort)
                .append(">;")
                .append("tag=")
                .append(tag)
                .append(CRLF);
        // to
        sb.append("To")
                .append(": <sip:")
                .append(contactDomain)
                .append("@")
                .append(domain)
                .append(">");
                // The To tag is left out when toTag is empty, as in a request sent before the far
                // end has answered with a tag.
                if(!StringUtils.isEmpty(toTag)) {
                    sb.append(";tag" + "=" + toTag);
                }
                sb.append(CRLF);
                // contact
        sb.append("Contact")
                .append(": <sip:")
                .append(account.getUsername())
                .append("@")
                .append(localAddress + ":" + localPort)
                .append(">");
        // The compare ignores case. For every method but INVITE, Contact gets ";expires=N". For
        // example, REGISTER with 3600 gives ";expires=3600".
        if (!method.equalsIgnoreCase("INVITE")) {
            sb.append(";expires=")
                    .append(expires);
        }
        sb.append(CRLF);
        // Of the callers shown, only buildDeregister passes 0. A deregistration therefore carries
        // both ";expires=0" on Contact and a separate "Expires: 0" header.
        if (expires == 0) {
            sb.append("Expires: ")
                    .append(expires)
                    .append(CRLF);
        }
        // CSeq
        sb.append("CSeq: ")
                .append(cseq)
        .append(" " + method)
        .append(CRLF);
        // Call-ID
        sb.append("Call-ID: ")
        .append(callId)
        .append(CRLF);

        // INVITE ignores the expires argument: buildInvite passes 3600, but Contact gets no
        // expires parameter and 3600 is not 0. INVITE gets the fixed Expires 40 and the Allow list
        // instead.
        if(method.equalsIgnoreCase("INVITE"))
        {
            sb.append("Expires: 40\r\n");
            sb.append("Allow: INVITE,ACK,BYE,CANCEL,MESSAGE,INFO,PING");
            sb.append(CRLF);
        }

        sb.append("Supported: sec-agree");
        sb.append(CRLF);
        sb.append("Max-Forwards: 70");
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * REGISTER with a 3600 second binding. The Authorization line is added only when a nonce is
     * given, so the first attempt goes out without one.
     */
    public String buildRegister(String branch, String tag, String toTag, int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque) {
        StringBuilder sb = new StringBuilder();
        sb.append("REGISTER sip:")
                .append(hostPort)
                .append(" SIP/2.0")
        .append(CRLF);
        // Loose-routing Route to the server, placed before the shared headers.
        sb.append("Route: ")
                .append("<sip:" + hostPort + ";lr>")
                .append(CRLF);
        // The account's own username fills the To user part, so To and From both name
        // username@hostPort.
        sb.append(buildHeaders(hostPort, account.getUsername(), "REGISTER", 3600, branch, tag, toTag, seq, callId));
        if (!StringUtils.isEmpty(nonce)) {
            // The digest uri is the local address and port, not the request URI. Every builder
            // that signs uses the same form.
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "REGISTER", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * Sends body as text/plain to to@hostPort. An Authorization line is added only when a nonce is
     * given, as in REGISTER.
     */
    public String buildMessage(String to, String branch, String tag, String toTag, int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque, String body) {
        StringBuilder sb = new StringBuilder();
        sb.append("MESSAGE sip:")
        .append(to + "@" + hostPort)
                .append(" SIP/2.0")
        .append(CRLF);
        sb.append("Route: ")
                .append("<sip:" + hostPort + ";lr>")
                .append(CRLF);
        sb.append(buildHeaders(hostPort, to, "MESSAGE", 3600, branch, tag, toTag, seq, callId));
        if (!StringUtils.isEmpty(nonce)) {
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "MESSAGE", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Content-Type: text/plain")
        .append(CRLF);
        // String.length counts UTF-16 chars. This equals the byte count only when every body
        // character encodes as one byte.
        sb.append("Content-Length: " + body.length());
        sb.append(CRLF).append(CRLF);
        sb.append(body);
        // These two CRLF pairs follow the body and fall outside the counted body.length().
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * Unlike REGISTER and MESSAGE, this INVITE has no Route line. The SDP offer is built from
     * ipAddress and mediaPort.
     */
    public String buildInvite(String ipAddress, String contactNumber, String mediaPort, String branch, String tag, String toTag,
                              int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque) {
        StringBuilder sb = new StringBuilder();
        sb.append("INVITE sip:" + contactNumber + "@");
        sb.append(hostPort);
        sb.append(" SIP/2.0");
        sb.append(CRLF);
        sb.append(buildHeaders(hostPort, contactNumber, "INVITE", 3600, branch, tag, toTag, seq, callId));
        if (!StringUtils.isEmpty(nonce)) {
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "INVITE", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Content-Type: application/sdp");
        sb.append(CRLF);
        sb.append("Content-Length: ");
        String sdp = buildSdp(ipAddress, mediaPort);
        // buildSdp ends without a line break, so the +4 covers the two CRLF pairs appended after
        // the SDP. For example, a 300-char SDP is sent as "Content-Length: 304".
        sb.append(sdp.length() + 4);
        sb.append(CRLF).append(CRLF);
        sb.append(sdp);
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * REFER is never signed: it takes no nonce or realm. The 600 makes the Contact line end
     * ";expires=600".
     */
    public String buildRefer(String to, String contactNumber, String branch, String tag, String toTag, int seq, String callId) {
        StringBuilder sb = new StringBuilder();
        sb.append("REFER sip:" + to + "@");
        sb.append(hostPort);
        sb.append(" SIP/2.0");
        sb.append(CRLF);
        sb.append(buildHeaders(hostPort, to, "REFER", 600, branch, tag, toTag, seq, callId));
        sb.append("Event: refer");
        sb.append(CRLF);
        // buildHeaders has already written "Supported: sec-agree", so this message carries two
        // Supported lines.
        sb.append("Supported: replaces, 100rel, timer, norefersub");
        sb.append(CRLF);
        sb.append("Accept: message/sipfrag;version=2.0");
        sb.append(CRLF);
        sb.append("Allow-Events: presence, message-summary, refer");
        sb.append(CRLF);
        // Refer-To names contactNumber at the server, without angle brackets. Referred-By names
        // this account.
        sb.append("Refer-To: " + "sip:" + contactNumber + "@");
        sb.append(hostPort);
        sb.append(CRLF);
        sb.append("Referred-By: <sip:" + account.getUsername() + "@" + hostPort + ">");
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * The audio offer lists payload 18 (G.729, with annexb=yes) and 101 (telephone-event, DTMF
     * events 0 to 15). The origin session id is fixed, and both o= and c= use the given IPv4
     * address.
     */
    private String buildSdp(String ip, String port) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0")
                .append(CRLF);
        sb.append("o=- 89876 0 IN IP4 " + ip)
                .append(CRLF);
        sb.append("s=" + sessionName)
                .append(CRLF);
        sb.append("c=IN IP4 " + ip)
                .append(CRLF);
        sb.append("t=0 0")
                .append(CRLF);
        sb.append("m=audio " + port +" RTP/AVP 18 101")
                .append(CRLF);
        sb.append("a=rtpmap:18 G729/8000")
                .append(CRLF);
        sb.append("a=rtpmap:101 telephone-event/8000")
                .append(CRLF);
        sb.append("a=fmtp:101 0-15")
                .append(CRLF);
        sb.append("a=sendrecv")
                .append(CRLF);
        sb.append("a=fmtp:18 annexb=yes")
                .append(CRLF);

        // The packet time comes from IdGenerator. This last line has no CRLF, and callers add the
        // line endings after the body.
        sb.append("a=ptime:" + IdGenerator.getPacketTime());
        return sb.toString();
    }

    /**
     * Writes every header inline instead of using buildHeaders, so it has no Supported line. It
     * adds a Route with ftag and a Contact built from contactNumber rather than the account
     * username.
     */
    public String buildAck(String contactNumber, String branch, String tag, String toTag, int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque) {
        StringBuilder sb = new StringBuilder();
        sb.append("ACK sip:");
        // targetUri is used only when setTarget gave something other than empty or "@". Otherwise
        // the URI falls back to contactNumber@hostPort.
        if(!StringUtils.isEmpty(targetUri) && !targetUri.equals("@")) {
            sb.append(targetUri);
        } else {
            sb.append(contactNumber + "@" );
            sb.append("" + hostPort);
        }
        sb.append(" SIP/2.0");
        sb.append(CRLF);
        sb.append("Via: SIP/2.0/UDP ");
        sb.append(localAddress + ":" + localPort);
        sb.append(";");
        sb.append("branch=");
        sb.append(branch);
        sb.append(";rport");
        sb.append(CRLF);
        // The Route carries lr=on and ftag set to our From tag.
        sb.append("Route: ").append("<sip:"+hostPort+";lr=on;ftag="+tag+">");
        sb.append(CRLF);
        sb.append("From: <sip:");
        sb.append(account.getUsername());
        sb.append("@");
        sb.append(hostPort);
        sb.append(">;");
        sb.append("tag=");
        sb.append(tag);
        sb.append(CRLF);
        sb.append("Contact: <sip:" + contactNumber + "@" + localAddress + ":" + localPort +">");
        sb.append(CRLF);
        sb.append("To: <sip:");
        sb.append(contactNumber);
        sb.append("@");
        sb.append(hostPort);
        sb.append(">");
        if(!StringUtils.isEmpty(toTag)) {
            sb.append(";tag" + "=" + toTag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: ");
        sb.append(callId);
        sb.append(CRLF);
        sb.append("CSeq: ");
        sb.append(seq);
        sb.append(" ACK");
        sb.append(CRLF);
        sb.append("Max-Forwards: 70");
        sb.append(CRLF);
        // The Authorization line here comes after Max-Forwards, because this message does not use
        // buildHeaders.
        if (!StringUtils.isEmpty(nonce)) {
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "ACK", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Content-Length: 0");
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * Ends a dialog. The request URI depends on whether setTarget set a non-empty domain.
     */
    public String buildBye(String contactNumber, String branch, String tag, String toTag, int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque) {
        StringBuilder sb = new StringBuilder();
        sb.append("BYE sip:");
        // With a domain, the URI is contactNumber@domain. Without one, it is the bare server
        // hostPort with no user part.
        if(domain != null && !domain.isEmpty()) {
            sb.append(contactNumber + "@" + domain);
            sb.append(" SIP/2.0");
        } else {
            sb.append(hostPort);
            sb.append(" SIP/2.0");
        }
        sb.append(CRLF);
        sb.append(buildHeaders(hostPort, contactNumber, "BYE", 3600, branch, tag, toTag, seq, callId));
        if (!StringUtils.isEmpty(nonce)) {
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "BYE", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Route: ").append("<sip:"+host+";lr=on;ftag="+tag+">");
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * A REGISTER whose expires of 0 removes the binding, as traced in buildHeaders. Here the To
     * user is contactNumber, not the account username.
     */
    public String buildDeregister(String contactNumber, String branch, String tag, String toTag, int seq, String callId, String nonce, AuthenticationHandler.AuthType authType, String realm, String qop, String opaque) {
        StringBuilder sb = new StringBuilder();
        sb.append("REGISTER sip:");
        sb.append(hostPort);
        sb.append(" SIP/2.0");
        sb.append(CRLF);
        sb.append("Route: ")
                .append("<sip:"+hostPort+";lr>")
                .append(CRLF);
        sb.append(buildHeaders(hostPort, contactNumber, "REGISTER", 0, branch, tag, toTag, seq, callId));
        if (!StringUtils.isEmpty(nonce)) {
            String uri = "sip:" + localAddress+ ":" + localPort;
            String header = AuthenticationHandler.buildDigestHeader(authType, "REGISTER", realm, account.getUsername(), account.getPassword(), uri, nonce, qop, opaque);
            sb.append(header);
            sb.append(CRLF);
        }
        sb.append("Content-Length: 0");
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * Builds a 200 OK from parameters rather than from a received SipMessage. The CSeq line echoes
     * the given seq and method.
     */
    public String buildOkResponse(String contactNumber, String method, String branch, String tag, String toTag, int seq, String callId) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0 200 OK");
        sb.append("\r\n");
        sb.append("Via")
                .append(": SIP/2.0/UDP ")
                .append(localAddress + ":" + localPort);
        // When branch is empty, Via has only the local address, with neither branch nor rport.
        if(!StringUtils.isEmpty(branch)) {
            sb.append(";")
                    .append("branch=")
                    .append(branch)
                    .append(";rport");
        }
        sb.append(CRLF);
        // from
        sb.append("From")
                .append(": <sip:")
                .append(account.getUsername())
                .append("@")
                .append(hostPort)
                .append(">;")
                .append("tag=")
                .append(tag)
                .append(CRLF);
        // to
        sb.append("To")
                .append(": <sip:")
                .append(contactNumber)
                .append("@")
                .append(hostPort)
                .append(">");
                if(!StringUtils.isEmpty(toTag)) {
                    sb.append(";tag" + "=" + toTag);
                }
                sb.append(CRLF);
                sb.append("Call-ID: ");
                sb.append(callId);
                sb.append(CRLF);
                sb.append("CSeq: ");
                sb.append(seq);
                sb.append(" " +method);
                sb.append(CRLF);
                sb.append("Content-Length: 0");
                sb.append(CRLF).append(CRLF);
                return sb.toString();
    }

    /**
     * The request URI is targetUri when set (and not "@"), otherwise the bare hostPort. The
     * message has no Content-Length, so Max-Forwards is followed directly by the blank line.
     */
    public String buildCancel(String contactNumber, String branch, String tag, String toTag, int seq, String callId) {
        StringBuilder sb = new StringBuilder();
        sb.append("CANCEL sip:");
        if(!StringUtils.isEmpty(targetUri) && !targetUri.equals("@")) {
            sb.append(targetUri);
        } else {
            sb.append(hostPort);
        }
        sb.append(" SIP/2.0")
        .append(CRLF);
        sb.append("Via: SIP/2.0/UDP ");
        sb.append(localAddress + ":" + localPort);
        sb.append(";");
        sb.append("branch=");
        sb.append(branch);
        sb.append(";rport");
        sb.append(CRLF);
        sb.append("Route: ").append("<sip:"+hostPort+";lr=on;ftag="+tag+">");
        sb.append(CRLF);
        sb.append("From: <sip:");
        sb.append(account.getUsername());
        sb.append("@");
        sb.append(hostPort);
        sb.append(">;");
        sb.append("tag=");
        sb.append(tag);
        sb.append(CRLF);
        sb.append("To: <sip:");
        sb.append(contactNumber);
        sb.append("@");
        sb.append(hostPort);
        sb.append(">");
        if(!StringUtils.isEmpty(toTag)) {
            sb.append(";tag" + "=" + toTag);
        }
        sb.append(CRLF);
        sb.append("CSeq: ");
        sb.append(seq);
        sb.append(" CANCEL");
        sb.append(CRLF);
        sb.append("Call-ID: ");
        sb.append(callId);
        sb.append(CRLF);
        sb.append("Max-Forwards: 70");
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * Echoes the request's Via, From, To, Call-ID, CSeq and Contact lines unchanged. The only
     * addition is our tag appended after the copied To value.
     */
    public String buildRinging(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 180 Ringing");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        // An empty tag leaves To exactly as received. Otherwise ";tag=" plus the tag is appended
        // after the copied To value.
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Contact: " + req.getHeader("contact"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * Answers an INVITE with an SDP body. Unlike buildRinging, Contact here points at this
     * account's local address.
     */
    public String buildOkWithSdp(String ipaddress,SipMessage req, String mediaPort, String tag) {
        StringBuilder sb = new StringBuilder();
        String sdp = buildSdp(ipaddress, mediaPort);
        sb.append("SIP/2.0");
        sb.append(" 200 OK");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Contact: <sip:" + account.getUsername() + "@" + localAddress + ":" + localPort +">");
        sb.append(CRLF);
        sb.append("Content-Type: application/sdp");
        sb.append(CRLF);
        sb.append("Content-Length: ");
        // The count is the SDP length plus two, and buildSdp's final ptime line has no line ending
        // of its own.
        sb.append(sdp.length() + 2);
        sb.append(CRLF);
        sb.append(CRLF);
        sb.append(sdp);
        sb.append(CRLF).append(CRLF);
        return sb.toString();
    }

    /**
     * 603 Decline, with the same header echoing and tag handling as buildRinging, including the
     * request's Contact.
     */
    public String buildDecline(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 603 Decline");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Contact: " + req.getHeader("contact"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * Bodiless 200 that echoes the request headers and adds no Contact.
     */
    public String buildOk(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 200 OK");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * Produces the same text as buildOk for the same req and tag.
     */
    public String buildOkEmpty(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 200 OK");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * No tag parameter exists here, so To is copied exactly as received and no local tag is added.
     */
    public String buildUnsupportedMediaType(SipMessage req) {
        String via = "Via" + ": " + req.getHeader("Via");
        String from = "From" + ": " + req.getHeader("From");
        String to = "To" + ": " + req.getHeader("To");
        String callId = "Call-ID" + ": " + req.getHeader("Call-ID");
        String cseq = "CSeq: " + req.getHeader("CSeq");
        String response = "SIP/2.0 415 Unsupported Media Type\r\n"
                + via
                + CRLF
                + from
                + CRLF
                + to
                + CRLF
                + callId
                + CRLF
                + cseq
                + CRLF
                + "Content-Length: 0"
                + CRLF + CRLF;
        return response;
    }

    /**
     * 486 Busy Here, without a Contact line, built the same way as buildOk.
     */
    public String buildBusyHere(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 486 Busy Here");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }

    /**
     * 480 Temporarily Unavailable, with the same layout as buildBusyHere apart from the status
     * line.
     */
    public String buildTemporarilyUnavailable(SipMessage req, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0");
        sb.append(" 480 Temporarily Unavailable");
        sb.append(CRLF);
        sb.append("Via: " + req.getHeader("Via"));
        sb.append(CRLF);
        sb.append("From: " + req.getHeader("From"));
        sb.append(CRLF);
        sb.append("To: " + req.getHeader("To"));
        if(!StringUtils.isEmpty(tag)) {
            sb.append(";tag" + "=" + tag);
        }
        sb.append(CRLF);
        sb.append("Call-ID: " + req.getHeader("Call-ID"));
        sb.append(CRLF);
        sb.append("CSeq: " + req.getHeader("CSeq"));
        sb.append(CRLF);
        sb.append("Content-Length: 0");
        sb.append(CRLF);
        sb.append(CRLF);
        return sb.toString();
    }
}
