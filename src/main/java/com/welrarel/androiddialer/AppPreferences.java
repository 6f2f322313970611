/*
 * Stores the app's user and account settings as key–value pairs in one private SharedPreferences
 * file and reads them back. Each setter opens the file through the Context it is given, writes one
 * key and commits it synchronously, so a getter called later from any component sees the new
 * value. Getters read the file directly and fall back to a default when a key is absent: an empty
 * string for text, -1 for the rate sheet version, 0 for the user flag and false for verification.
 * Callers reach the methods through the one shared instance, and getAccountName reads the
 * AccountManager instead of the file.
 */
package com.welrarel.androiddialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Created lazily on the first getInstance call and then reused; it keeps no settings of its
     * own, since every value lives in the preferences file.
     */
    private static AppPreferences instance = null;
    /**
     * Reassigned by every setter and by clearPreferences before use; getters ignore it and fetch
     * the file afresh, so nothing depends on its value between calls.
     */
    private SharedPreferences prefs;

    /**
     * Returns the same object on every call after the first; the instance holds no Context, so it
     * can serve callers with different Contexts.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }

        return instance;
    }

    /**
     * The value is trimmed before it is stored, so it must not be null; for example "  DE " is
     * stored as "DE". The other string setters store their value unchanged.
     */
    public void setCountry(Context context, String value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("country", value.trim());
        // commit writes to disk before returning, so the new value is readable as soon as this
        // method ends.
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no country has been saved.
     */
    public String getCountry(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("country", "");
    }

    /**
     * Stored exactly as given; getApiToken returns "" until a token is saved.
     */
    public void setApiToken(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("API_TOKEN", value);
        editor.commit();
    }

    public String getApiToken(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("API_TOKEN", "");
    }

    /**
     * Defaults to -1 when no version has been stored, which lets callers tell "never saved" from a
     * stored 0 or higher value.
     */
    public int getRateSheetVersion(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getInt("RATE_SHEET_VERSION", -1);
    }
    
    /**
     * Reads false until setUserVerified(true) has been committed, and again after
     * clearPreferences.
     */
    public boolean isUserVerified(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getBoolean("USER_VERIFIED", false);
    }

    public void setRateSheetVersion(Context context, int value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RATE_SHEET_VERSION", value);
        editor.commit();
    }

    public void setUserVerified(Context context, boolean value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USER_VERIFIED", value);
        editor.commit();
    }
    
    public void setCurrency(Context context, String value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CURRENCY", value);
        editor.commit();
    }

    public String getCurrency(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("CURRENCY", "");
    }

    public void setAgentId(Context context, String value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AGENT_ID", value);
        editor.commit();
    }

    public String getAgentId(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("AGENT_ID", "");
    }

    public void setUserFlag(Context context, int value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("USER_FLAG", value);
        editor.commit();
    }

    /**
     * Defaults to 0, so an unset flag reads the same as a stored 0.
     */
    public int getUserFlag(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getInt("USER_FLAG", 0);
    }

    /**
     * Asks the AccountManager rather than the preferences file, so clearPreferences does not
     * change its result.
     */
    public String getAccountName(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.welrarel.simplecall.account");
        String accountName = null;
        // With several matching accounts only the first in the array is used; with none the method
        // returns null rather than the empty string the preference getters use.
        if (accounts.length > 0) {
            Account account = accounts[0];
            accountName = account.name;
        }

        return accountName;
    }
    
    public void setDidNumber(Context context, String value) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DID_NUMBER", value);
        editor.commit();
    }

    public String getDidNumber(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("DID_NUMBER", "");
    }

    public void setName(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", value);
        editor.commit();
    }

    public String getName(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("name", "");
    }

    public String getClientLastname(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("client_lastname", "");
    }
    
    public void setClientLastname(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("client_lastname", value);
        editor.commit();
    }
    
    public void setAddress(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("address", value);
        editor.commit();
    }

    public String getAddress(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("address", "");
    }

    public void setPostcode(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("postcode", value);
        editor.commit();
    }

    public String getPostcode(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("postcode", "");
    }

    public void setCity(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("city", value);
        editor.commit();
    }

    public String getCity(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("city", "");
    }

    public void setPaypalEmail(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("paypal_email", value);
        editor.commit();
    }

    public String getPaypalEmail(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("paypal_email", "");
    }

    public void setEmail(Context context, String value){
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", value);
        editor.commit();
    }

    public String getEmail(Context context){
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("email", "");
    }

    /**
     * The count is kept as a String, so its getter returns "" rather than 0 when unset and callers
     * must parse it themselves.
     */
    public void setNoOfPayment(Context context, String noOfPayment) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NoOfPayment", noOfPayment);
        editor.commit();
    }

    public String getNoOfPayment(Context context) {
        return context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE).getString("NoOfPayment", "");
    }

    /**
     * Removes every key in the file, including the token, agent id and contact details, and
     * commits synchronously.
     */
    public void clearPreferences(Context context) {
        prefs = context.getSharedPreferences("SIMPLECALL_PREF_FILE", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }
}
