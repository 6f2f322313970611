/*
 * Settings screen for the SIP account credentials, plus static helpers that read and write the
 * default SharedPreferences used by the rest of the app. On creation it snapshots the stored
 * username and password into sipAccount. Save compares the stored values with that snapshot,
 * pushes them into AppPreferences and finishes with a changed flag, while Back writes the snapshot
 * back so unsaved edits are dropped. Summaries are kept current through onPreferenceChange, and a
 * shared-preference listener re-checks isFormValid on every change to enable or disable Save. The
 * dual-path preferences are wired up only when dualPathSupported is true.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.data.AppPreferences;
import com.welrarel.sip.SipAccount;
import com.welrarel.simplecall.R;

public class AccountPreference extends PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener, View.OnClickListener {
	
	/**
	 * Boolean extra in the result intent that tells the caller whether the saved credentials
	 * differ from those loaded at creation.
	 */
	public static String PREF_CHANGED_EXTRA = "pref_changed";
	private boolean dualPathSupported = false;
	private boolean dualPathEnabled;
	private EditTextPreference accessNumPref;
	private EditTextPreference pinPref;
	private CheckBoxPreference dualPathPref;
	private Preference rulesPref;
	private EditTextPreference userNamePref;
	private EditTextPreference passwordPref;
	private String pinValue;
	private EditTextPreference sipIpPref;
	private String accessNumValue = "";
    private boolean appEnabled;
    private Preference advancePref;
    
    /**
     * Credentials as stored when the screen opened. onBackPressed restores them and onClick
     * compares against them.
     */
    private SipAccount sipAccount;
    /**
     * Sent back by finish. It is set to true only in onClick and is reset to false by
     * saveCredentials.
     */
    private boolean credentialsChanged = false;
    Button saveButton;

    @SuppressWarnings("deprecation")
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before the custom layout, which supplies the Save button and the
        // list the preferences are shown in.
        addPreferencesFromResource(R.xml.account_preference);
        setContentView(R.layout.preference_screen_title);            
         
        // slide animation
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        
        // check app is enabled
        appEnabled = ((WelrarelApplication)getApplication()).isInitialized();
        
        // handle save button
        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        
        //set list background
        getListView().setBackgroundColor(Color.parseColor("#F5F5F5"));
        
        // cache the preferences       
        PreferenceScreen prefScreen = getPreferenceScreen();
            
        // cache account preferences        	 	
    	userNamePref = (EditTextPreference)prefScreen.findPreference(getString(R.string.user_name_key));
    	passwordPref = (EditTextPreference)prefScreen.findPreference(getString(R.string.password_key));
    	advancePref = prefScreen.findPreference(getString(R.string.advance_key));

    	advancePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the advanced settings screen. Its values reach AppPreferences only later,
				// when applySettings runs on Save.
				startActivity(new Intent(AccountPreference.this, AccountPreferenceAdvance.class));
				return false;
			}
		});
    	
    	// show summary for above
		registerSharedListener(userNamePref);
		registerSharedListener(passwordPref);
		bindSummary(userNamePref);
		bindSummary(passwordPref);
		
		// hide the sip ip preference
		sipIpPref = (EditTextPreference)prefScreen.findPreference(getString(R.string.sip_ip_key));
		// Removing the SIP IP preference from the "account" group hides it from the screen; the
		// value stored under its key is not deleted.
		PreferenceGroup preferenceGroup = (PreferenceGroup) prefScreen.findPreference("account");		
		preferenceGroup.removePreference(sipIpPref);
		
		// load the old credentials that were used
		sipAccount = buildSipAccount(this);
		
    	// cache dual path preferences
		if(dualPathSupported){
        	// Runs only when dualPathSupported is true. Otherwise the dual-path fields stay null,
        	// so each later use of them is guarded by the same flag.
        	dualPathPref = (CheckBoxPreference)prefScreen.findPreference(getString(R.string.dual_path_key));
        	accessNumPref = (EditTextPreference)prefScreen.findPreference(getString(R.string.access_num_key));
        	pinPref = (EditTextPreference)prefScreen.findPreference(getString(R.string.pin_key));
    		rulesPref = prefScreen.findPreference(getString(R.string.rules_key));
    		rulesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {    			
    			@Override
    			public boolean onPreferenceClick(Preference preference) {
    				// start the duopath rules activity
    				startActivity(new Intent(AccountPreference.this, DuopathRulesActivity.class));
    				return false;
    			}
    		});
    		
    		// now set up the initial summaries
    		bindSummary(accessNumPref);
    		bindCheckBoxSummary(dualPathPref);
    		bindSummary(pinPref);
    		// Current stored values are cached here, but isFormValid reads the stored values
    		// afresh instead.
    		dualPathEnabled = getBooleanPref(this, R.string.dual_path_key);
    		pinValue = getStringPref(this, R.string.pin_key);
    		accessNumValue = getStringPref(this, R.string.access_num_key);   	
    		
    		// show a modified summary text immediately after user changes a value
    		registerSharedListener(dualPathPref);
    		registerSharedListener(accessNumPref);
		}
		
		// enable disable the form
		if(dualPathSupported && (!dualPathEnabled)){
			// With dual path off, its dependent settings start disabled; onPreferenceChange
			// toggles them afterwards.
			accessNumPref.setEnabled(false);
			pinPref.setEnabled(false);
			rulesPref.setEnabled(false);
		}
		
		// Sets the initial Save state, which prefChangeListener keeps in step afterwards. For
		// example, a stored user "bob" with an empty password gives false.
		saveButton.setEnabled(isFormValid());
    }    
    
    @Override
    public void onBackPressed(){
    	// Writes the snapshot credentials back before closing, so edits not confirmed with Save
    	// are dropped and credentialsChanged ends up false.
    	saveCredentials();
    	super.onBackPressed();
    }
    
    public static void setOperatorCode(Context context, String code){
    	try{
    		// The AppPreferences instance is updated first. If any exception is raised there or
    		// while saving, the method returns without further action, and the shared preference
    		// may be left unwritten.
    		AppPreferences.getExistingInstance().setOutboundCode(code);
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    	pref.edit().putString(context.getString(R.string.operator_code_key), code).commit();
    	}catch(Exception e){
    		return;
    	}
    }
    
    public static String getOperatorCode(Context context){
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	// Returns an empty string when no operator code has been stored.
    	return pref.getString(context.getString(R.string.operator_code_key), "");
    }
    
    // restore the credentials that were loaded before leaving page
    private void saveCredentials(){  
    	// The flag is cleared because the stored values are being put back to what they were when
    	// the screen opened.
    	credentialsChanged = false;
    	saveCredential(userNamePref.getKey(), sipAccount.getUsername());
    	saveCredential(passwordPref.getKey(), sipAccount.getPassword()); 
    }
    
    // tell our main app that credentials have changed if there is
    @Override
    public void finish(){       
    	// Every exit path, Save or Back, reports RESULT_OK. The caller tells the two apart by the
    	// boolean extra.
    	Intent returningIntent = new Intent();
    	returningIntent.putExtra(AccountPreference.PREF_CHANGED_EXTRA, credentialsChanged);
    	setResult(RESULT_OK,returningIntent);
    	// The exit animation is set after super.finish so that it applies to this closing
    	// transition.
    	super.finish();   
    	
    	// slide animation    	
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
    }
    
    private void bindSummary(Preference preference){
    	preference.setOnPreferenceChangeListener(this);
    	// Calling onPreferenceChange with the stored string, or "" if absent, fills the summary at
    	// once instead of waiting for the first edit.
    	onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(),""));
    }
    
    private void registerSharedListener(Preference preference){
        // The listener comes from a field because SharedPreferences holds its listeners weakly.
        preference.getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
    }
    
    private void bindCheckBoxSummary(CheckBoxPreference preference){
    	preference.setOnPreferenceChangeListener(this);
    	// onDualPathChanged always returns true and changes nothing, so in effect this only sets
    	// the change listener.
    	onDualPathChanged(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),false));
    }
    
    /**
     * Returns false only for a null preference or null text. Otherwise the summary becomes the
     * placeholder string for empty text, or the text itself.
     */
    private boolean setSummaryText(Preference preference, int holderStringId, String userText){
    	boolean result = false;
    	if(preference == null || userText == null){
    		return false;
    	}
    	if(userText.length()==0){    		
           	result = true;
           	try{
               	preference.setTitle(preference.getTitle());
           	}catch(Exception e){
               	preference.setTitle(preference.getTitle());
           	}
           	preference.setSummary(getString(holderStringId));
    	}else{    
           	result = true;
           	try{
               	preference.setTitle(preference.getTitle());
           	}catch(Exception e){
               	preference.setTitle(preference.getTitle());
           	}
           	preference.setSummary(userText);
    	}
    	return result;
    }
    
    public boolean onDualPathChanged(CheckBoxPreference preference, Object newValue) {
        return true;
    }

    /**
     * Any key change re-evaluates the form and enables or disables Save to match.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {	
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			
			saveButton.setEnabled(isFormValid());
		}
	};

	/**
	 * The form is valid when the username and password are both non-empty and, if dual path is
	 * supported and on, an access number is also set. For example, user "bob" and password "pw"
	 * with dual path unsupported gives true.
	 */
	final boolean isFormValid(){
		String userName = getStringPref(this, R.string.user_name_key);
		String password = getStringPref(this, R.string.password_key);
		boolean result = (userName!=null) && (password!=null) && !userName.isEmpty() && !password.isEmpty();
		if(dualPathSupported){
			boolean dualPathEnabled = getBooleanPref(this, R.string.dual_path_key);
			String accessNum = getStringPref(this, R.string.access_num_key);
			if(dualPathEnabled){
				result = result && ((accessNum!=null) && !accessNum.isEmpty());
			}
		}
		return result;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {		
		// A true return lets the new value be stored. A false return, as for any preference not
		// matched below, keeps the old value.
		boolean result = true;
		if(preference == userNamePref){
			result = setSummaryText(userNamePref, R.string.user_name_sum, newValue.toString());
			return result;
		}
		if(preference == passwordPref){
		    // The password summary never shows the text itself: any non-empty value becomes eight
		    // asterisks, whatever its length.
		    if(newValue.toString().length()==0){	    
	    		result = setSummaryText(passwordPref, R.string.password_sum, "");
	    		return result;
		    }else{	    		
	    		result = setSummaryText(passwordPref, R.string.password_sum, "********");
	    		return result;
		    }
		}
    	if(dualPathSupported && (preference == dualPathPref)){
    		// This listener runs before the new value is applied, so isChecked still reports the
    		// old state. Unchecked here means the box is being ticked, which enables the dual-path
    		// fields.
    		if(!dualPathPref.isChecked()){
    			accessNumPref.setEnabled(true);
    			pinPref.setEnabled(true);
    			rulesPref.setEnabled(true);
    		}else{
    			accessNumPref.setEnabled(false);
    			pinPref.setEnabled(false);
    			rulesPref.setEnabled(false);
    		}
    	}  
    	else if(dualPathSupported && (preference == accessNumPref)){
    		accessNumPref.setSummary((CharSequence)newValue);
    	}
    	else if(dualPathSupported && (preference == pinPref)){
    		pinPref.setSummary((CharSequence)newValue);
    	}
    	else{
    		result = false;
    	}
    	
    	return result;
	}
	
	public static String getStringPref(Context context, int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(id);
		// Missing keys read as an empty string. getBooleanPref defaults to false and getFloatPref
		// to the given default.
		return (pref.getString(key, ""));
	}
	
	public static boolean getBooleanPref(Context context, int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(id);
		return (pref.getBoolean(key, false));
	}
	
	public static float getFloatPref(Context context, int id, float defaultValue){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(id);
		return (pref.getFloat(key, defaultValue));
	}
	
	private void saveCredential(String id, String value){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the value is stored before the activity finishes.
		pref.edit().putString(id, value).commit();
	}
	
	private static void saveStringPref(Context context, int id, String value){
		String key = context.getString(id);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(key, value).commit();
	}

	public static SipAccount buildSipAccount(Context context) {
		// Built only from stored preferences, so it reflects whatever is saved at the moment of
		// the call.
		return new SipAccount(
				AccountPreference.getOperatorCode(context), 
				AccountPreference.getStringPref(context, R.string.user_name_key), 
				AccountPreference.getStringPref(context, R.string.password_key), 
				AccountPreference.getStringPref(context, R.string.phone_num_key), 
				"");
	}

	@Override
	public void onClick(View v) {
		// Only the Save button is handled here.
		if(v != saveButton){
			return;
		}
		SipAccount account = AccountPreference.buildSipAccount(this);
		// A change is flagged when either the username or the password differs from the snapshot
		// taken in onCreate.
		if(account.getUsername().equals(sipAccount.getUsername()) && account.getPassword().equals(sipAccount.getPassword())){
			credentialsChanged = false;
		}else{
			credentialsChanged = true;
		}
		AppPreferences appPrefs = AppPreferences.getExistingInstance();
    	// Username and password are set on the existing AppPreferences instance. applySettings
    	// then copies every setting, these two included, through getInstance.
    	appPrefs.setUsername(getStringPref(this, R.string.user_name_key));
    	appPrefs.setPassword(getStringPref(this, R.string.password_key));
    	applySettings(this);
		// Unlike onBackPressed, this path does not restore the snapshot, so the edited values stay
		// stored.
		finish();
	}
	
	private static void applySettings(Context context){
		// set the operating code
		AppPreferences appPrefs = AppPreferences.getInstance(context);
    	appPrefs.setOutboundCode(AccountPreference.getOperatorCode(context));
    	appPrefs.setUsername(AccountPreference.getStringPref(context, R.string.user_name_key));
    	appPrefs.setPassword(AccountPreference.getStringPref(context, R.string.password_key));
    	appPrefs.setSilentMode(AccountPreference.getBooleanPref(context, R.string.silent_mode_key));
    	// The float mic gain is truncated to an int, so 1.9 becomes 1. A missing value defaults to
    	// 1.
    	appPrefs.setMicGain((int)AccountPreferenceAdvance.getFloatPref(context, R.string.mic_gain_key, 1f));
    	appPrefs.setAmplifyVoice(AccountPreferenceAdvance.getFloatPref(context, R.string.amplifier_key, 1f));
    	appPrefs.setAudioMode(AccountPreference.getStringPref(context, R.string.audio_mode_key));
    	appPrefs.setAgcEnabled(AccountPreference.getBooleanPref(context, R.string.auto_gain_key));
    	appPrefs.setNoiseSuppression(AccountPreference.getBooleanPref(context, R.string.noise_sup_key));
    	appPrefs.setEchoCancelMode(AccountPreference.getStringPref(context, R.string.echo_cancel_key));
    	appPrefs.setEnabled(AccountPreference.getBooleanPref(context, R.string.enable_bandwidth_key));
    	appPrefs.setBandwidth(AccountPreference.getStringPref(context, R.string.bandwidth_option_key));
	}
	
	/**
	 * Stores the given credentials both in AppPreferences and in shared preferences, then
	 * broadcasts the credential-changed action. It always returns true.
	 */
	public static boolean saveAccount(Context context, String accountName, String password){
    	AccountPreference.getStringPref(context, R.string.user_name_key);
    	AccountPreference.getStringPref(context, R.string.password_key);
    	Intent intent = new Intent("com.welrarel.simplecall.dialer.credential.changed");
    	AppPreferences appPrefs = AppPreferences.getInstance(context);
    	appPrefs.setUsername(accountName);
    	appPrefs.setPassword(password);
    	saveStringPref(context, R.string.user_name_key, accountName);
    	// Both stores are written before the broadcast below is sent.
    	saveStringPref(context, R.string.password_key, password);
    	
    	// send an intent to let know our phone lib we changed username/password
    	context.sendBroadcast(intent);	
    	return true;
	}
}
