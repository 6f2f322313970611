package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.welrarel.data.AppPreferences;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AccountPreferenceTest {

	Application app;
	AppPreferences settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the dialer that opens these screens has created it
		settings = AppPreferences.getInstance(app);
	}

	static boolean changed(Activity screen) {
		return shadowOf(screen).getResultIntent().getBooleanExtra("pref_changed", false);
	}

	@SuppressWarnings("unchecked")
	static <T> T pref(PreferenceActivity screen, int key) {
		return (T) screen.findPreference(screen.getString(key));
	}

	@Test
	public void advanceSavesIntoAppPreferencesAndBackRestores() {
		AccountPreferenceAdvance screen = Robolectric.buildActivity(AccountPreferenceAdvance.class).setup().get();
		((ListPreference) pref(screen, R.string.echo_cancel_key)).setValue("2");
		((SeekBarPreference) pref(screen, R.string.mic_gain_key)).setProgress(10);
		((CheckBoxPreference) pref(screen, R.string.enable_bandwidth_key)).setChecked(true);
		screen.findViewById(R.id.save).performClick();

		assertEquals("2", settings.getEchoCancelMode());
		assertEquals(2, settings.getMicGain());
		assertTrue(settings.isEnabled());
		assertTrue(changed(screen));

		screen = Robolectric.buildActivity(AccountPreferenceAdvance.class).setup().get();
		((ListPreference) pref(screen, R.string.echo_cancel_key)).setValue("1");
		((ListPreference) pref(screen, R.string.bandwidth_option_key)).setValue("2");
		screen.onBackPressed();
		assertEquals("2", AccountPreferenceAdvance.getStringPref(app, R.string.echo_cancel_key));
		assertEquals("", AccountPreferenceAdvance.getStringPref(app, R.string.bandwidth_option_key));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void advanceResetWritesDefaults() {
		AccountPreferenceAdvance screen = Robolectric.buildActivity(AccountPreferenceAdvance.class).setup().get();
		((ListPreference) pref(screen, R.string.echo_cancel_key)).setValue("2");
		((ListPreference) pref(screen, R.string.exit_bhv_key)).setValue("1");
		screen.findViewById(R.id.reset).performClick();

		assertEquals("0", settings.getEchoCancelMode());
		assertEquals("0", AccountPreferenceAdvance.getStringPref(app, R.string.exit_bhv_key));
		assertTrue(((CheckBoxPreference) pref(screen, R.string.silent_mode_key)).isChecked());
		assertEquals("0", ((ListPreference) pref(screen, R.string.echo_cancel_key)).getValue());

		// Back after Reset keeps the defaults that AppPreferences already hold
		screen.onBackPressed();
		assertEquals("0", AccountPreferenceAdvance.getStringPref(app, R.string.echo_cancel_key));
	}

	@Test
	public void accountSavesCredentialsOnlyWhenBothAreSetAndBackRestores() {
		AccountPreference screen = Robolectric.buildActivity(AccountPreference.class).setup().get();
		assertFalse(screen.findViewById(R.id.save).isEnabled());
		((EditTextPreference) pref(screen, R.string.user_name_key)).setText("alice");
		assertFalse(screen.findViewById(R.id.save).isEnabled());
		((EditTextPreference) pref(screen, R.string.password_key)).setText("secret");
		assertTrue(screen.findViewById(R.id.save).isEnabled());

		screen.findViewById(R.id.save).performClick();
		assertEquals("alice", settings.getUsername());
		assertEquals("secret", settings.getPassword());
		assertTrue(changed(screen));

		screen = Robolectric.buildActivity(AccountPreference.class).setup().get();
		((EditTextPreference) pref(screen, R.string.user_name_key)).setText("bob");
		screen.onBackPressed();
		assertEquals("alice", AccountPreference.getStringPref(app, R.string.user_name_key));

		screen = Robolectric.buildActivity(AccountPreference.class).setup().get();
		screen.findPreference(screen.getString(R.string.advance_key)).getOnPreferenceClickListener()
				.onPreferenceClick(null);
		assertEquals(AccountPreferenceAdvance.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
