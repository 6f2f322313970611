package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.welrarel.Host;
import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DuopathRulesActivityTest {

	/** Add key, then the chosen row of the "Add Rules" list; a value, if given, goes into the input dialog. */
	static void addRule(DuopathRulesActivity screen, int choice, String value) {
		screen.findViewById(R.id.add).performClick();
		ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
		choices.performItemClick(null, choice, 0);
		if (value != null) {
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) input.findViewById(R.id.input_box)).setText(value);
			input.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			Host.idle();
		}
	}

	@Test
	public void rulesAreAddedAndStoredInVoilloduorules() {
		ActivityController<DuopathRulesActivity> controller = Robolectric.buildActivity(DuopathRulesActivity.class).setup();
		DuopathRulesActivity screen = controller.get();

		addRule(screen, 0, "7");
		addRule(screen, 1, null);
		addRule(screen, 2, "12");
		addRule(screen, 3, null);
		addRule(screen, 2, "");
		addRule(screen, 2, "00441234567890"); // past the int range, with leading zeros
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("6 Sec Pause", list.getAdapter().getItem(0));

		controller.pause();
		assertEquals(",,,|;|12|p|00441234567890|", screen.getSharedPreferences("com.welrarel.dialer.pref", Context.MODE_PRIVATE)
				.getString("voilloduorules", null));

		screen = Robolectric.buildActivity(DuopathRulesActivity.class).setup().get();
		list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals("12", list.getAdapter().getItem(2));
		assertEquals("Pin", list.getAdapter().getItem(3));
		assertEquals("00441234567890", list.getAdapter().getItem(4));
	}
}
