package com.welrarel.auth;

import com.welrarel.data.CallSummary;
import com.welrarel.data.ResultBean;

public class AuthResult {
    final SessionManager owner;
    CallSummary account;
    ResultBean credentials;

    public AuthResult(SessionManager owner, CallSummary account, ResultBean credentials) {
        this.owner       = owner;
        this.account     = account;
        this.credentials = credentials;
    }

    public CallSummary getAccount() {
        return account;
    }

    public ResultBean getCredentials() {
        return credentials;
    }
}
