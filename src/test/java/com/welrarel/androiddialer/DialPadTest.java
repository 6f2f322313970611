package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.response.RateSheetBean;
import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	static MatrixCursor lastCursor;

	/** A contacts provider with one phone row, as the device's would answer for it; lastCursor is its latest answer. */
	static void installOneContact(final String id, final String number) {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				String[] columns = projection == null ? new String[] { "_id", "data1", "display_name" } : projection;
				MatrixCursor cursor = lastCursor = new MatrixCursor(columns);
				if (args != null && Arrays.asList(args).contains(id)) {
					cursor.addRow(new Object[] { id, number, "Ann" });
				}
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	@Test
	public void keysTonesAndRateLookup() throws Exception {
		Host.installContacts();
		Host.bindSipService();
		WelrarelDialerActivity dialer = Robolectric.buildActivity(WelrarelDialerActivity.class).setup().get();
		RateSheetBean uk = new RateSheetBean();
		uk.setCountryCode("44");
		uk.setCountryName("United Kingdom");
		uk.setMRate("0.0234");
		uk.setLRate("0.01");
		new WelrarelDatabaseHelper(dialer).insertRateSheet(Arrays.asList(uk));
		TextView status = (TextView) dialer.findViewById(R.id.call_status);

		dialer.findViewById(R.id.dialer_button_4).performClick();
		assertEquals("", status.getText().toString());
		dialer.findViewById(R.id.dialer_button_4).performClick();
		assertEquals("United Kingdom", status.getText().toString());
		assertEquals(ToneGenerator.TONE_DTMF_4, ShadowToneGenerator.getPlayedTones().get(0).type());

		dialer.findViewById(R.id.dialer_button_0).performLongClick();
		dialer.findViewById(R.id.dialer_button_hash).performClick();
		assertEquals("44+#", dialer.dialPad.getNumber());
		dialer.findViewById(R.id.dialer_button_delete).performClick();
		assertEquals("44+", dialer.dialPad.getNumber());

		dialer.findViewById(R.id.dialer_button_delete).performLongClick();
		assertEquals("", dialer.dialPad.getNumber());
		assertTrue(status.getText().length() == 0);
	}
}
