/*
 * Lets the user edit advanced call-audio settings kept in the default SharedPreferences: silent
 * mode, waiting tone, mic gain, amplifier, audio mode, gain control, noise suppression, echo
 * cancelling, bandwidth and exit behavior. onCreate snapshots all eleven stored values before any
 * edit, and the preference widgets then persist each edit as it is made. Save copies the stored
 * values into the AppPreferences object and closes. Reset writes defaults and copies those over
 * instead. finish always reports RESULT_OK, with a flag telling the caller whether a change needs
 * acting on.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.welrarel.data.AppPreferences;
import com.welrarel.simplecall.R;
import com.welrarel.utils.StringUtils;
import com.welrarel.widgets.SeekBarPreference;

public class AccountPreferenceAdvance extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, View.OnClickListener {

    /**
     * Key of the boolean extra that finish puts in the result intent, carrying the value of
     * changed.
     */
    public static String EXTRA_PREF_CHANGED = "pref_changed";

    private CheckBoxPreference silentModePref;
    private CheckBoxPreference waitingTonePref;
    private SeekBarPreference micGainPref;
    private SeekBarPreference amplifierPref;
    private ListPreference audioModePref;
    private CheckBoxPreference autoGainPref;
    private CheckBoxPreference noiseSuppressPref;
    private ListPreference echoCancelPref;
    private ListPreference exitBehaviorPref;
    private ListPreference bandwidthPref;
    private CheckBoxPreference enableBandwidthPref;
    private Button saveButton;
    private Button resetButton;

    /**
     * Becomes true on Save only when the bandwidth switch or the bandwidth option differs from the
     * snapshot, and always on Reset; it decides whether Back restores the snapshot.
     */
    private boolean changed = false;

    /**
     * Snapshot fields, filled in onCreate before the user edits anything; savePreferences writes
     * them back.
     */
    private boolean silentModeValue;
    private boolean waitingToneValue;
    private float micGainValue = 1;
    private float amplifierValue;
    private String audioModeValue;
    private boolean autoGainValue;
    private boolean noiseSuppressValue;
    private String echoCancelValue;
    private String exitBehaviorValue;
    private boolean enableBandwidthValue;
    private String bandwidthValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_preference_advance);
        // The custom layout provides the save and reset buttons used below; PreferenceActivity
        // needs it to contain a ListView with the id android.R.id.list to show the preferences.
        setContentView(R.layout.preference_screen_title);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

        saveButton = (Button) findViewById(R.id.save);
        resetButton = (Button) findViewById(R.id.reset);
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        getListView().setBackgroundColor(Color.parseColor("#F5F5F5"));
        PreferenceScreen prefScreen = getPreferenceScreen();

        // Keys must match the preference XML: findPreference returns null for an unknown key, and
        // each cast requires the declared widget type.
        echoCancelPref = (ListPreference) prefScreen.findPreference(getString(R.string.echo_cancel_key));
        // This listener goes on the four list preferences and, through initCheckBoxPreference, on
        // the silent-mode, bandwidth-switch and waiting-tone checkboxes. Mic gain, amplifier, auto
        // gain and noise suppression persist without passing through onPreferenceChange.
        echoCancelPref.setOnPreferenceChangeListener(this);
        silentModePref = (CheckBoxPreference) prefScreen.findPreference(getString(R.string.silent_mode_key));
        waitingTonePref = (CheckBoxPreference) prefScreen.findPreference(getString(R.string.waiting_tone_key));
        micGainPref = (SeekBarPreference) prefScreen.findPreference(getString(R.string.mic_gain_key));
        amplifierPref = (SeekBarPreference) prefScreen.findPreference(getString(R.string.amplifier_key));
        audioModePref = (ListPreference) prefScreen.findPreference(getString(R.string.audio_mode_key));
        audioModePref.setOnPreferenceChangeListener(this);
        autoGainPref = (CheckBoxPreference) prefScreen.findPreference(getString(R.string.auto_gain_key));
        noiseSuppressPref = (CheckBoxPreference) prefScreen.findPreference(getString(R.string.noise_sup_key));
        enableBandwidthPref = (CheckBoxPreference) prefScreen.findPreference(getString(R.string.enable_bandwidth_key));
        bandwidthPref = (ListPreference) prefScreen.findPreference(getString(R.string.bandwidth_option_key));
        bandwidthPref.setOnPreferenceChangeListener(this);
        exitBehaviorPref = (ListPreference) prefScreen.findPreference(getString(R.string.exit_bhv_key));
        exitBehaviorPref.setOnPreferenceChangeListener(this);
        // call backs
        initCheckBoxPreference(silentModePref);
        initCheckBoxPreference(enableBandwidthPref);
        initCheckBoxPreference(waitingTonePref);
        // get previous values
        silentModeValue = getBooleanPref(this, R.string.silent_mode_key);
        waitingToneValue = getBooleanPref(this, R.string.waiting_tone_key);
        // Gains fall back to 1 when the key is unset or holds a non-float, which matches what
        // resetDefaults writes.
        micGainValue = getFloatPref(this, R.string.mic_gain_key, 1);
        amplifierValue = getFloatPref(this, R.string.amplifier_key, 1);
        audioModeValue = getStringPref(this, R.string.audio_mode_key);
        bandwidthValue = getStringPref(this, R.string.bandwidth_option_key);
        autoGainValue = getBooleanPref(this, R.string.auto_gain_key);
        noiseSuppressValue = getBooleanPref(this, R.string.noise_sup_key);
        echoCancelValue = getStringPref(this, R.string.echo_cancel_key);
        enableBandwidthValue = getBooleanPref(this, R.string.enable_bandwidth_key);
        exitBehaviorValue = getStringPref(this, R.string.exit_bhv_key);

        saveButton.setEnabled(isSaveAllowed());
        // update preference status
        updateEchoCancelSummary(echoCancelValue);
        updateAudioModeSummary(audioModeValue);
        updateBandwidthSummary(bandwidthValue);
        updateExitBehaviorSummary(exitBehaviorValue);
        // The bandwidth list can be used only while the bandwidth switch is stored as on;
        // onPreferenceChange and Reset keep it in step.
        bandwidthPref.setEnabled(getBooleanPref(this, R.string.enable_bandwidth_key));
    }

    @Override
    public void onBackPressed() {
        // Back discards edits: the values read in onCreate are written back before leaving, so
        // only Save or Reset keeps changes. After a Reset (changed is then true) the stored
        // defaults already match AppPreferences and stay, and the change is reported.
        if (!changed)
            savePreferences();
        super.onBackPressed();
    }

    /** Restores the values that were stored when the screen was opened. */
    private void savePreferences() {
        // Back without a Reset reports no change, even if the screen was opened after an earlier save.
        changed = false;
        // Every snapshot field is written back, including the bandwidth option that resetDefaults
        // leaves alone, so storage matches the moment the screen opened.
        putBooleanPref(silentModePref.getKey(), silentModeValue);
        putFloatPref(micGainPref.getKey(), micGainValue);
        putFloatPref(amplifierPref.getKey(), amplifierValue);
        putStringPref(audioModePref.getKey(), audioModeValue);
        putBooleanPref(autoGainPref.getKey(), autoGainValue);
        putBooleanPref(noiseSuppressPref.getKey(), noiseSuppressValue);
        putStringPref(echoCancelPref.getKey(), echoCancelValue);
        putBooleanPref(enableBandwidthPref.getKey(), enableBandwidthValue);
        putBooleanPref(waitingTonePref.getKey(), waitingToneValue);
        putStringPref(exitBehaviorPref.getKey(), exitBehaviorValue);
        putStringPref(bandwidthPref.getKey(), bandwidthValue);
    }

    @Override
    public void finish() {
        // Runs for Save, Back and any other close, so the caller always gets RESULT_OK, and only
        // the extra says whether settings changed.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PREF_CHANGED, changed);
        setResult(RESULT_OK, intent);
        super.finish();
        // Placed right after super.finish so that the exit animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
    }

    private void initCheckBoxPreference(CheckBoxPreference pref) {
        // Routes this checkbox's toggles through onPreferenceChange before the new state is
        // stored.
        pref.setOnPreferenceChangeListener(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
        final boolean checked = sharedPreferences.getBoolean(pref.getKey(), false);
        acceptChange(pref, checked);
    }

    /**
     * Maps the stored echo-canceller code to its summary. "0" and any unlisted value, including
     * the default getStringPref returns for an unset key, both show No Echo Canceller.
     */
    private void updateEchoCancelSummary(String value) {
        if (value.equals("0")) {
            echoCancelPref.setSummary("No Echo Canceller");
        } else if (value.equals("1")) {
            echoCancelPref.setSummary("Default");
        } else if (value.equals("2")) {
            echoCancelPref.setSummary("Acoustic Echo Canceler");
        } else {
            echoCancelPref.setSummary("No Echo Canceller");
        }
    }

    /**
     * Codes "0", "1" and "2" show Ask me, Minimize and Close; any other value shows Ask me, the
     * same as "0", which resetDefaults writes.
     */
    private void updateExitBehaviorSummary(String value) {
        if (value.equals("0")) {
            exitBehaviorPref.setSummary("Ask me");
        } else if (value.equals("1")) {
            exitBehaviorPref.setSummary("Minimize");
        } else if (value.equals("2")) {
            exitBehaviorPref.setSummary("Close");
        } else {
            exitBehaviorPref.setSummary("Ask me");
        }
    }

    /**
     * Only "2" shows Mode 2; "1" and every other value show Mode 1.
     */
    private void updateAudioModeSummary(String value) {
        if (value.equals("1")) {
            audioModePref.setSummary("Mode 1");
        } else if (value.equals("2")) {
            audioModePref.setSummary("Mode 2");
        } else {
            audioModePref.setSummary("Mode 1");
        }
    }

    /**
     * Codes run from "0" High to "2" Low, and an unlisted value shows Medium, as "1" does. Reset
     * does not call this, so the summary keeps the last stored choice.
     */
    private void updateBandwidthSummary(String value) {
        if (value.equals("0")) {
            bandwidthPref.setSummary("High");
        } else if (value.equals("1")) {
            bandwidthPref.setSummary("Medium");
        } else if (value.equals("2")) {
            bandwidthPref.setSummary("Low");
        } else {
            bandwidthPref.setSummary("Medium");
        }
    }

    /**
     *
     * @param pref
     *            Changed preference
     * @param newValue
     *            New preference value
     * @return True if new value accepted, false otherwise
     */
    public boolean acceptChange(CheckBoxPreference pref, Object newValue) {
        boolean accept = true;

        return accept;
    }

    private boolean isSaveAllowed() {

        return true;
    }

    /**
     * Called before the new value is stored. Returning true lets the framework persist it and show
     * it; false keeps the old value. For the list preferences, newValue is the chosen entry-value
     * string.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        boolean accept = true;

        // Summary update
        if (pref == echoCancelPref) {
            updateEchoCancelSummary((String) newValue);
        } else if (pref == exitBehaviorPref) {
            updateExitBehaviorSummary((String) newValue);
        } else if (pref == audioModePref) {
            updateAudioModeSummary((String) newValue);
        } else if (pref == bandwidthPref) {
            updateBandwidthSummary((String) newValue);
        } else if (pref == silentModePref || pref == waitingTonePref) {
            // accepted without a summary change
        } else if (pref == enableBandwidthPref) {
            // the stored value is still the old one at this point
            bandwidthPref.setEnabled(!getBooleanPref(this, R.string.enable_bandwidth_key));
        } else {
            // Any preference without a branch here is refused, so its stored value stays as it
            // was.
            accept = false;
        }

        return accept;
    }


    /**
     * Reads a string setting by its resource key, returning an empty string when the key is unset,
     * which every summary method shows as its fallback.
     */
    public static String getStringPref(Context ctx, int key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        return preferences.getString(ctx.getString(key), "");
    }

    /**
     * An unset key reads as false; getBooleanPrefOr lets the caller choose that default instead.
     */
    public static boolean getBooleanPref(Context ctx, int key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean(ctx.getString(key), false);
    }

    public static boolean getBooleanPrefOr(Context ctx, int key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean(ctx.getString(key), value);
    }

    /**
     * Returns defValue both when the key is unset and when it holds another type, since getFloat
     * then throws ClassCastException. For example, a mic gain stored as a string reads back as the
     * passed default 1.
     */
    public static float getFloatPref(Context ctx, int key, final float defValue) {
        float value;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            value = preferences.getFloat(ctx.getString(key), defValue);
        } catch (ClassCastException ex) {
            value = defValue;
        }
        return value;
    }

    private void putBooleanPref(String key, boolean value) {
        // Each call opens its own editor and commits synchronously on the calling thread, so
        // savePreferences performs eleven separate disk writes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).commit();
    }

    private void putFloatPref(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(key, value).commit();
    }

    private void putStringPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
    }

    /**
     * Public static variant that takes the key string itself rather than a resource id, and needs
     * only a Context.
     */
    public static void putStringPrefFor(Context ctx, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
    }

    /**
     * These Res variants resolve the resource id to its key string first; being static, they let
     * resetDefaults write through any Context.
     */
    private static void putStringResPref(Context ctx, int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ctx.getString(key), value).commit();
    }

    private static void putBooleanResPref(Context ctx, int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(key), value).commit();
    }

    private static void putFloatResPref(Context ctx, int key, float value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putFloat(ctx.getString(key), value).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Only the bandwidth settings count. For example, if the screen opened with option "1"
            // and "0" is now stored, the strings differ and changed becomes true; edits to other
            // settings alone leave it false.
            if (enableBandwidthValue == getBooleanPref(this, R.string.enable_bandwidth_key)
                    && bandwidthValue.equals(getStringPref(this, R.string.bandwidth_option_key))) {
                changed = false;
            } else {
                changed = true;
            }

            // change to misc settings
            AppPreferences appPrefs = AppPreferences.getExistingInstance();

            // Copies the values the widgets have already persisted, not the snapshot, into the
            // object from getExistingInstance. Mic gain is cast to int, so a stored 1.7 becomes 1.
            appPrefs.setSilentMode(getBooleanPref(this, R.string.silent_mode_key));
            appPrefs.setWaitingTone(getBooleanPref(this, R.string.waiting_tone_key));
            appPrefs.setMicGain((int) getFloatPref(this, R.string.mic_gain_key, 1));
            appPrefs.setAmplifyVoice(getFloatPref(this, R.string.amplifier_key, 1));
            appPrefs.setAudioMode(getStringPref(this, R.string.audio_mode_key));
            appPrefs.setAgcEnabled(getBooleanPref(this, R.string.auto_gain_key));
            appPrefs.setNoiseSuppression(getBooleanPref(this, R.string.noise_sup_key));
            appPrefs.setEchoCancelMode(getStringPref(this, R.string.echo_cancel_key));
            appPrefs.setEnabled(getBooleanPref(this, R.string.enable_bandwidth_key));
            appPrefs.setBandwidth(getStringPref(this, R.string.bandwidth_option_key));

            // Closes through finish directly, not onBackPressed, so savePreferences does not run
            // and the edits stay stored.
            this.finish();
        } else if (v == resetButton) {
            // Reset keeps the screen open. changed stays true from here on, so a later Back also
            // keeps any edits made after the reset.
            resetDefaults(this);
            changed = true;

            // change to misc settings
            AppPreferences appPrefs = AppPreferences.getExistingInstance();
            // set values to pref
            appPrefs.setSilentMode(getBooleanPref(this, R.string.silent_mode_key));
            appPrefs.setWaitingTone(getBooleanPref(this, R.string.waiting_tone_key));
            appPrefs.setMicGain((int) getFloatPref(this, R.string.mic_gain_key, 1));
            appPrefs.setAmplifyVoice(getFloatPref(this, R.string.amplifier_key, 1));
            appPrefs.setAudioMode(getStringPref(this, R.string.audio_mode_key));
            appPrefs.setAgcEnabled(getBooleanPref(this, R.string.auto_gain_key));
            appPrefs.setNoiseSuppression(getBooleanPref(this, R.string.noise_sup_key));
            appPrefs.setEchoCancelMode(getStringPref(this, R.string.echo_cancel_key));
            appPrefs.setEnabled(getBooleanPref(this, R.string.enable_bandwidth_key));
            appPrefs.setBandwidth(getStringPref(this, R.string.bandwidth_option_key));
            putStringResPref(this, R.string.exit_bhv_key, "0");

            // refresh the preference views
            updateEchoCancelSummary(appPrefs.getEchoCancelMode());
            // ListPreference.setValue and CheckBoxPreference.setChecked also store what they set,
            // so each widget gets the value just read back, keeping the views and storage equal.
            echoCancelPref.setValue(getStringPref(this, R.string.echo_cancel_key));
            updateAudioModeSummary(appPrefs.getAudioMode());
            audioModePref.setValue(getStringPref(this, R.string.audio_mode_key));
            updateExitBehaviorSummary(getStringPref(this, R.string.exit_bhv_key));
            exitBehaviorPref.setValue(getStringPref(this, R.string.exit_bhv_key));
            silentModePref.setChecked(getBooleanPrefOr(this, R.string.silent_mode_key, true));
            waitingTonePref.setChecked(getBooleanPrefOr(this, R.string.waiting_tone_key, true));
            enableBandwidthPref.setChecked(getBooleanPrefOr(this, R.string.enable_bandwidth_key, false));
            // Disabled because resetDefaults has turned the bandwidth switch off.
            bandwidthPref.setEnabled(false);
            micGainPref.setProgress(0);
            amplifierPref.setProgress(0);
            noiseSuppressPref.setChecked(getBooleanPref(this, R.string.noise_sup_key));
            autoGainPref.setChecked(getBooleanPref(this, R.string.auto_gain_key));
        }
    }

    /**
     * Writes defaults for every setting on this screen except the bandwidth option, committing
     * each key separately. Audio mode becomes "2" when StringUtils.getDeviceType() returns 3 and
     * "1" otherwise. Both gains become 1, silent mode becomes true and the other switches become
     * false.
     */
    public static void resetDefaults(Context ctx) {
        if (StringUtils.getDeviceType() == 3)
            putStringResPref(ctx, R.string.audio_mode_key, "2");
        else
            putStringResPref(ctx, R.string.audio_mode_key, "1");
        putBooleanResPref(ctx, R.string.silent_mode_key, true);
        putBooleanResPref(ctx, R.string.waiting_tone_key, false);
        putFloatResPref(ctx, R.string.mic_gain_key, 1);
        putFloatResPref(ctx, R.string.amplifier_key, 1);
        putBooleanResPref(ctx, R.string.auto_gain_key, false);
        putBooleanResPref(ctx, R.string.noise_sup_key, false);
        putStringResPref(ctx, R.string.echo_cancel_key, "0");
        putBooleanResPref(ctx, R.string.enable_bandwidth_key, false);
        putStringResPref(ctx, R.string.exit_bhv_key, "0");
    }
}
