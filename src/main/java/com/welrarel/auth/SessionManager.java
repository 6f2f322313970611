package com.welrarel.auth;

import android.content.Context;
import android.os.Process;

import com.welrarel.data.CallSummary;
import com.welrarel.data.ResultBean;
import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.NoAccountInformationException;
import com.welrarel.exceptions.ParseErrorException;
import com.welrarel.listeners.CallStateListener;
import com.welrarel.sip.SipEngine;
import com.welrarel.utils.Logger;

/**
 * Manages the connection lifecycle:
 * auth → handshake → register → ping → close.
 */
public class SessionManager {
    private VpnPinger      session;
    private VpnClient      vpnClient;
    private Context        context;
    private ConnectionWatcher connection;
    CallStateListener callback;
    AuthClient   authClient;

    public SessionManager(CallStateListener callback, Context context) {
        this.context  = context;
        this.callback = callback;
        this.vpnClient    = new VpnClient(context);
        this.authClient   = new AuthClient(context);
    }

    public void startAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("AuthThread");
                try {
                    byte[] responseData = authClient.sendAuthRequest();
                    ResponseParser parser = ResponseParser.getInstance();
                    parser.parse(new String(responseData));

                    if (callback != null) {
                        if (parser.hasError()) {
                            callback.onMessage(VpnStatusCodes.messageFor(parser.getErrorCode()));
                        } else {
                            callback.onConnected();
                            ensureConnection();
                        }
                    }
                } catch (NoAccountInformationException e) {
                    try {
                        callback.onMessage(VpnStatusCodes.messageFor(e.getErrorCode()));
                    } catch (Exception ex) {}
                } catch (NetworkException e) {
                    try {
                        callback.onMessage(VpnStatusCodes.messageFor(e.getErrorCode()));
                    } catch (Exception ex) {}
                } catch (ParseErrorException e) {
                    try {
                        callback.onMessage(VpnStatusCodes.messageFor(e.getErrorCode()));
                    } catch (Exception ex) {}
                } catch (NullPointerException e) {
                    try {
                        callback.onMessage(VpnStatusCodes.messageFor(9));
                    } catch (Exception ex) {}
                }
            }
        }).start();
    }

    public void ensureConnection() {
        if (connection == null) {
            connection = new ConnectionWatcher(authClient, context);
        } else if (connection.closed) {
            connection = new ConnectionWatcher(authClient, context);
        }
    }

    public VpnPinger getSession() {
        return session;
    }

    public void startSession() {
        if (session != null) {
            session.sendPing();
        }
    }

    public void clearCallback() {
        callback = null;
    }

    public void reset() {
        closeConnection();
        closeSession();
    }

    public void connect(SipEngine sipEngine) {
        ensureConnection();
        openSession(sipEngine);
    }

    public void closeSession() {
        try {
            if (session != null) {
                session.stop();
                session = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Connects to obtain credentials, registers with them and returns
     * the combined result, or null if either step fails.
     */
    public AuthResult performHandshake() {
        AuthResult authResult = null;
        ResultBean credentials = vpnClient.connect();

        if (credentials == null) {
            Logger.log("", "Handshaking failed");
        } else {
            CallSummary registerResult = vpnClient.register(credentials.getAssignedPort());
            if (registerResult != null) {
                authResult = new AuthResult(this, registerResult, credentials);
            }
        }
        return authResult;
    }

    private void closeConnection() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }

    public void openSession(SipEngine sipEngine) {
        if (sipEngine != null) {
            closeSession();
            if (session == null) {
                session = new VpnPinger(vpnClient, sipEngine);
            } else if (session.closed) {
                session = new VpnPinger(vpnClient, sipEngine);
            }
        }
    }
}
