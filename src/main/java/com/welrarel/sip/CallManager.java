/*
 * Holds per-call network and media state for the SIP layer: local address and port, the proxy host
 * and port read from ResponseParser, the far end's address and port, and a CallHandler for media
 * that is created only when needed. The constructor builds the SipMessageBuilder that sessions
 * reach through getStack to format every request. Media is created by startMedia or
 * startMediaSilent, aimed by updateDestination, started by startMediaSession and torn down by
 * releaseMedia. mediaPort starts at -1 and is -1 again after a failed discovery.
 */
package com.welrarel.sip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import com.welrarel.auth.ResponseParser;
import com.welrarel.call.CallHandler;
import com.welrarel.data.CallSummary;

@SuppressLint("InlinedApi")
public class CallManager {
    private String localAddress;
    private int localPort;
    /**
     * The constructor always overwrites this default, and proxyPort's, with the values from
     * ResponseParser.
     */
    private String proxyHost = "192.168.1.254";
    private int proxyPort = 5060;
    /**
     * Null means no media. Both start methods create a handler only while this is null, and
     * releaseMedia resets it to null.
     */
    private CallHandler mediaSession = null;
    private String appName = "ExamplePhone";
    private Context context;
    private SipAccount account;
    private CallSummary accountStore = null;
    private AudioManager audioManager;
    /**
     * RetransmitTask puts this value into the INVITE, and SipSession.startInvite treats -1 as a
     * media failure.
     */
    private int mediaPort = -1;
    private int remotePort = 0;
    private String mediaAddress = "";
    private SipMessageBuilder sipStack;
    private String remoteAddress;
    private boolean onHold;
    private String remoteContent = "";

    public CallManager(Context ctx, String address, int port, SipAccount account, boolean mode) {
        this.context = ctx;
        // Kept so releaseMedia can put the audio mode back to normal.
        this.audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.localAddress = address;
        this.localPort = port;
        this.account = account;
        this.proxyHost = ResponseParser.getInstance().getSipHost();
        this.proxyPort = ResponseParser.getInstance().getSipPort();
        // Must come after the two ResponseParser reads, because the builder takes the proxy host
        // and port as arguments.
        this.sipStack = new SipMessageBuilder(account, proxyHost, proxyPort, localAddress, localPort, appName);
    }

    public SipMessageBuilder getStack() {
        return this.sipStack;
    }

    public void setAccountStore(CallSummary summary) {
        this.accountStore = summary;
    }

    public String getLocalAddress() {
        return this.localAddress;
    }

    public SipAccount getAccount() {
        return this.account;
    }

    /**
     * Creates media only when none exists, so a second call changes nothing, including
     * mediaPort. A failure sets mediaPort to -1, which startInvite checks.
     */
    public void startMedia() {
        if (mediaSession == null) {
            try {
                this.mediaSession = new CallHandler(context, proxyHost, 0, accountStore, this);
                // The port returned by discovery becomes the media port that is advertised in the
                // INVITE.
                this.mediaPort = this.mediaSession.discoverPublicAddress();
                this.mediaAddress = this.mediaSession.getPublicAddress();
            } catch (Exception ex) {
                this.mediaPort = -1;
            }
        }
    }

    /**
     * Same as startMedia but leaves mediaAddress unchanged.
     */
    public void startMediaSilent() {
        if (mediaSession == null) {
            try {
                mediaSession = new CallHandler(context, proxyHost, 0, accountStore, this);
                mediaPort = mediaSession.discoverPublicAddress();
            } catch (Exception ex) {
                mediaPort = -1;
            }
        }
    }

    public int getMediaPort() {
        return this.mediaPort;
    }

    public String getMediaAddress() {
        return this.mediaAddress;
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public String getDestination() {
        return this.remoteAddress;
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    /**
     * port is stored as remotePort and also passed to the media session as its remote port.
     */
    public void updateDestination(String address, int port) {
        this.remotePort = port;
        this.remoteAddress = address;
        // Without a media session, only the two fields change.
        if (this.mediaSession != null) {
            this.mediaSession.setRemoteAddress(address);
            this.mediaSession.setRemotePort(port);
        }
    }

    /**
     * Does nothing until a start method has created media. The flag is not read.
     */
    public void startMediaSession(boolean ignored) {
        if (this.mediaSession != null) {
            this.mediaSession.start();
        }
    }

    public void releaseMedia() {
        if (this.mediaSession != null) {
            // The audio mode is reset before the stream stops.
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
            this.mediaSession.stop();
            // Cleared so that the next startMedia builds a new handler.
            this.mediaSession = null;
        }
    }

    /**
     * Keeps the body (the SDP) of the last provisional or final answer to the INVITE.
     */
    public void setRemoteContent(String content) {
        this.remoteContent = content;
    }

    public CallHandler getMediaSession() {
        return this.mediaSession;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isOnHold() {
        return this.onHold;
    }
}
