/*
 * Keeps one process-wide instance that reads and writes account and audio settings in a private
 * SharedPreferences file. Every getter rereads its key from the file and caches the result in the
 * matching field before returning it. Every setter except setWaitingTone writes its key with
 * commit(), which blocks until the value is saved. The fields therefore only mirror the last read
 * or write, and toSipAccount builds its SipAccount from fresh reads.
 */
package com.welrarel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrarel.sip.SipAccount;

public class AppPreferences {
	
	/**
	 * Stays null until the first getInstance call, so getExistingInstance returns null before
	 * then.
	 */
	private static AppPreferences instance = null;
	
	private int outboundCode = -1;
	private String username = "";
	private String password = "";
	private String phoneNumber = "";
	private String accountName = "";
	private SharedPreferences preferences = null;
	private boolean silentMode = false;
	private boolean waitingTone;
	private Context context;
	/**
	 * These initial values are replaced on the first getter call. The real defaults are the
	 * getters' fallbacks, so getEchoCancelMode and getAudioMode return "" when nothing is saved,
	 * not "0" or "1".
	 */
	private String echoCancelMode = "0";
	private float amplifyVoice = 1.0f;
	private boolean agcEnabled = false;
	private boolean noiseSuppression = false;
	private boolean enabled;
	private String audioMode = "1";
	private int micGain = 1;
	
	private String bandwidth;

    public static String MODE_OFF = "0";
    public static String MODE_ON = "1";
    public static String MODE_AUTO = "2";

    /**
     * Only getInstance calls this. The file is opened in MODE_PRIVATE, so other apps cannot read
     * it.
     */
    private AppPreferences(Context ctx) {
		context = ctx;
		preferences = context.getSharedPreferences("voillopref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only sets the field. Nothing is written to preferences, and no getter here returns the
	 * value.
	 */
	public void setWaitingTone(boolean m) {	
		waitingTone = m;
	}
	
	public boolean isEnabled(){
		enabled = preferences.getBoolean("EB", false);
		return enabled;
	}
	
	public void setEnabled(boolean ab){
		preferences.edit().putBoolean("EB", ab).commit();
		enabled = ab;
	}
	
	public String getBandwidth(){
		bandwidth = preferences.getString("BW", "");
		return bandwidth;
	}
	
	public void setBandwidth(String bw){
		preferences.edit().putString("BW", bw).commit();
		bandwidth = bw;
	}
	
	public String getAudioMode(){
		audioMode = preferences.getString("AM", "");
		return audioMode;
	}
	
	public void setAudioMode(String am){
		preferences.edit().putString("AM", am).commit();
		audioMode = am;
	}
	
	/**
	 * Only the context passed on the first call is kept; the context argument of any later call is
	 * ignored.
	 */
	public static AppPreferences getInstance(Context context) {
		if(instance==null) {
			instance=new AppPreferences(context);
		}
		return instance;
	}
	
	public static AppPreferences getExistingInstance() {
		return instance;
	}
	
	/**
	 * The code is stored as an int under "OC". A missing key yields -1, which becomes "", and any
	 * other value becomes decimal text, e.g. 15 gives "15".
	 */
	public String getOutboundCode() {
		outboundCode = preferences.getInt("OC",-1);
		return outboundCode == -1 ? "" : Integer.toString(outboundCode);
	}
	
	/**
	 * Null or empty input stores 0, which getOutboundCode then returns as "0". Non-numeric text
	 * makes Integer.parseInt throw NumberFormatException before anything is committed.
	 */
	public void setOutboundCode(String oc) {
		if(oc!=null && oc.length() != 0) {
			outboundCode = Integer.parseInt(oc);
		} else {
			outboundCode = 0;
		}
		preferences.edit().putInt("OC",outboundCode).commit();
	}
	
	public String getUsername() {
		username = preferences.getString("UN", "");
		return username;
	}
	
	public void setUsername(String un) {
		preferences.edit().putString("UN", un).commit();
		username = un;
	}
	
	public String getPassword() {
		password = preferences.getString("PW", "");
		return password;
	}
	public void setPassword(String pw) {
		preferences.edit().putString("PW", pw).commit();
		password = pw;
	}
	
	public String getPhoneNumber() {
		phoneNumber = preferences.getString("PN", "");
		return phoneNumber;
	}
	public void setPhoneNumber(String pn) {
		preferences.edit().putString("PN", pn).commit();
		phoneNumber = pn;
	}
	
	/**
	 * No setter here writes "AN", so this returns "" unless that key has been saved elsewhere.
	 */
	public String getAccountName() {
		accountName = preferences.getString("AN", "");
		return accountName;
	}
	
	public void setSilentMode(boolean sd) {
		preferences.edit().putBoolean("SM", sd).commit();
		silentMode = sd;
	}
	
	public String getEchoCancelMode() {
		echoCancelMode = preferences.getString("EC", "");
		return echoCancelMode;
	}
	
	public void setEchoCancelMode(String mode) {
		preferences.edit().putString("EC", mode).commit();
		echoCancelMode = mode;
	}
	
	public boolean isAgcEnabled() {
		agcEnabled = preferences.getBoolean("AG", false);
		return agcEnabled;
	}
	
	public void setAgcEnabled(boolean enabled) {
		preferences.edit().putBoolean("AG", enabled).commit();
		agcEnabled = enabled;
	}
	
	public boolean isNoiseSuppression() {
		noiseSuppression = preferences.getBoolean("NS", false);
		return noiseSuppression;
	}
	
	public void setNoiseSuppression(boolean enable) {
		preferences.edit().putBoolean("NS", enable).commit();
		noiseSuppression = enable;
	}
	
	/**
	 * Falls back to 1 when "MG" has never been saved.
	 */
	public int getMicGain(){
		micGain = preferences.getInt("MG", 1);
		return micGain;
	}
	
	public void setMicGain(int mg){
		preferences.edit().putInt("MG", mg).commit();
		micGain = mg;
	}
	
	public void setAmplifyVoice(float amplify) {
		preferences.edit().putFloat("AMPLIFY_VOICE", amplify).commit();
		amplifyVoice = amplify;
	}
	
	public float getAmplifyVoice() {
		amplifyVoice = preferences.getFloat("AMPLIFY_VOICE", 1.0f);
		return amplifyVoice;
	}
	
	/**
     * Constructs a SIP account out of the current preferences.
     * @return A SIP account corresponding to the current preferences in the SharedPreferences.
     */
    public SipAccount toSipAccount() {
        // Each getter rereads preferences, so an unset outbound code is passed as "". The fifth
        // argument is always empty.
        return new SipAccount(getOutboundCode(), getUsername(), getPassword(), getPhoneNumber(), "");
    }
}
