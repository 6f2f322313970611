package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void supportNumberChosenForThisAppIsReturned() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ListView numbers = (ListView) about.findViewById(android.R.id.list);
		assertEquals(16, numbers.getAdapter().getCount());

		numbers.performItemClick(null, 1, 0);
		ListView apps = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
		assertEquals(about.getString(R.string.app_name), ((AppInfo) apps.getAdapter().getItem(0)).title);
		apps.performItemClick(null, 0, 0);

		assertEquals("+12025550185", shadowOf(about).getResultIntent().getData().toString());
		assertTrue(about.isFinishing());
	}
}
