/*
 * A mutable result record that ResponseValidation fills and callers read to decide how to react to
 * a server reply. Errors fall into separate groups: global, page, client, server-down and token
 * expiry. Each group has its own flag, and a code or message where it needs one. A fresh instance
 * means no error, with codes at -1 and messages empty rather than null. Each setter stores its
 * value independently, so several groups can be set at once.
 */
package com.welrarel.response;

public class ValidateState {
    // global error variable
    private boolean isGlobalErrorOccurred = false;
    private int globalErrorCode = -1;
    private String globalErrorMsg = "";
    private boolean isTokenExpired = false;
    // page error variable
    private boolean isPageErrorOccured = false;
    /**
     * Stays -1 unless a page error sets it; ResponseValidation stores status code 1 here.
     */
    private int pageErrorId = -1;
    private String pageErrorMsg = "";
    private boolean isClientOccurred = false;
    /**
     * This field and the three status strings below are public and used directly, with no
     * accessors. Unlike the private messages, the status strings start as null.
     */
    public boolean isNewVersionUpgradeError = false;
    private String clientErrorMsg = "";
    private boolean isServerDownError = false;
    public String statusUrl;
    public String statusMessage;
    public String statusAdditionalMsg;


    public boolean isGlobalErrorOccurred() {
        return isGlobalErrorOccurred;
    }

    public void setGlobalErrorOccurred(boolean isGlobalErrorOccurred) {
        this.isGlobalErrorOccurred = isGlobalErrorOccurred;
    }

    public int getGlobalErrorCode() {
        return globalErrorCode;
    }

    public void setGlobalErrorCode(int globalErrorCode) {
        this.globalErrorCode = globalErrorCode;
    }

    public String getGlobalErrorMsg() {
        return globalErrorMsg;
    }

    public void setGlobalErrorMsg(String globalErrorMsg) {
        this.globalErrorMsg = globalErrorMsg;
    }

    public boolean isTokenExpired() {
        return isTokenExpired;
    }

    public void setTokenExpired(boolean isTokenExpired) {
        this.isTokenExpired = isTokenExpired;
    }

    public boolean isPageErrorOccured() {
        return isPageErrorOccured;
    }

    public void setPageErrorOccured(boolean isPageErrorOccured) {
        this.isPageErrorOccured = isPageErrorOccured;
    }

    public int getPageErrorId() {
        return pageErrorId;
    }

    public void setPageErrorId(int pageErrorId) {
        this.pageErrorId = pageErrorId;
    }

    public String getPageErrorMsg() {
        return pageErrorMsg;
    }

    public void setPageErrorMsg(String pageErrorMsg) {
        this.pageErrorMsg = pageErrorMsg;
    }

    public boolean isClientOccurred() {
        return isClientOccurred;
    }

    public boolean isServerDownError() {
        return isServerDownError;
    }

    /**
     * Unlike the other setters, this one returns the value it stored, so a call can be used
     * directly as a condition.
     */
    public boolean setServerDownError(boolean isServerDownError) {
        this.isServerDownError = isServerDownError;
        return isServerDownError;
    }

    public void setClientOccurred(boolean isClientOccurred) {
        this.isClientOccurred = isClientOccurred;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }

    public void setClientErrorMsg(String clientErrorMsg) {
        this.clientErrorMsg = clientErrorMsg;
    }


}
