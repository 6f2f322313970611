/*
 * Credentials and identity for one SIP account, built directly or by loadFromStore from
 * AppPreferences. The three checks differ: isComplete needs accountId, username and password to be
 * non-empty. isValid needs only username and password. isAccountIdValid needs accountId to parse
 * as an int other than -1.
 */
package com.welrarel.sip;

import android.content.Context;

import com.welrarel.data.AppPreferences;

public class SipAccount {
    private String accountId;
    private String username;
    private String password;
    private String phoneNumber;
    private String displayName;

    public SipAccount(String accountId, String username, String password, String phoneNumber, String displayName) {
        this.accountId = accountId;
        this.username = username;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
    }

    /**
     * Returns false when accountId, username or password is empty or null, since null shows up as an
     * exception here. Phone number and display name are not checked.
     */
    public boolean isComplete() {
        try {
            return accountId.length() > 0 && username.length() > 0 && password.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the SIP user and its password are set.
     */
    public boolean isValid() {
        return username != null && username.length() > 0 && password != null && password.length() > 0;
    }

    public boolean isAccountIdValid() {
        try {
            // An accountId of "-1" parses but still counts as invalid, because -1 is also the
            // failure value of parseAccountId.
            return parseAccountId() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public int parseAccountId() {
        try {
            // A null, non-numeric or out-of-range accountId makes parseInt throw, and the method
            // then returns -1.
            return Integer.parseInt(accountId);
        } catch (Exception e) {
            return -1;
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public static SipAccount loadFromStore(Context context) {
        // Returns null when no AppPreferences instance exists yet. The context argument is not
        // read, and the outbound code becomes the accountId.
        AppPreferences preferences = AppPreferences.getExistingInstance();
        return preferences == null ? null : new SipAccount(
                preferences.getOutboundCode(),
                preferences.getUsername(),
                preferences.getPassword(),
                preferences.getPhoneNumber(),
                preferences.getAccountName());
    }
}
