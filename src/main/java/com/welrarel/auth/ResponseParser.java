package com.welrarel.auth;

import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.ParseErrorException;

/**
 * Singleton parser for server response messages.
 * Responses are pipe-delimited: *field1|field2|...|fieldN#
 */
public class ResponseParser {
    private static ResponseParser instance = null;

    private String   rawResponse = null;
    private int      errorCode   = 0;
    private String   message;
    private String[] fields;

    public int getErrorCode() {
        return errorCode;
    }

    public void parse(String response) throws NetworkException, ParseErrorException {
        errorCode   = 0;
        message     = "";
        rawResponse = response.trim();
        validate();
    }

    private void validate() throws NetworkException, ParseErrorException {
        if (rawResponse == null) {
            errorCode = VpnStatusCodes.codeOf(rawResponse);
            throw new ParseErrorException(errorCode);
        }

        if (rawResponse.indexOf('*') != 0) {
            throw new NetworkException(9);
        }

        String body = rawResponse.substring(rawResponse.indexOf('*') + 1, rawResponse.indexOf('#'));
        fields = body.split("\\|");

        if (fields.length > 0 && VpnStatusCodes.isKnown(fields[0])) {
            errorCode = VpnStatusCodes.codeOf(fields[0]);
            message   = VpnStatusCodes.messageFor(errorCode);
            throw new ParseErrorException(errorCode);
        }
    }

    private ResponseParser() {}

    public static ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    /**
     * Get field by index. Returns empty string if field doesn't exist.
     */
    private String getField(int index) {
        return (fields.length > index) ? fields[index] : "";
    }

    public String getVpnHost() {
        return getField(0);
    }

    public int getVpnPort() {
        return Integer.parseInt(getField(1));
    }

    public String getSipHost() {
        return getField(2);
    }

    public int getSipPort() {
        return Integer.parseInt(getField(3));
    }

    public String getHost() {
        return getField(4);
    }

    public int getPort() {
        return Integer.parseInt(getField(5));
    }

    public String getPingToken() {
        return getField(6);
    }

    public String getDisplayName() {
        return getField(7);
    }

    public String getDialerName() {
        return getField(8);
    }

    public String getIvrNumber() {
        return getField(9);
    }

    public int getExpiry() {
        return Integer.parseInt(getField(10));
    }

    public boolean hasError() {
        return errorCode != 0;
    }
}
