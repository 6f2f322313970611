package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.welrarel.Host;
import com.welrarel.data.CallLogItem;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

	WelrarelDatabaseHelper store;

	@Before
	public void setUp() {
		Host.installContacts();
		store = new WelrarelDatabaseHelper(RuntimeEnvironment.getApplication());
		store.insertCallLogWithType(call("111", CallLogItem.TYPE_OUTGOING), 2);
		store.insertCallLogWithType(call("222", CallLogItem.TYPE_MISSED), 3);
		store.insertCallLogWithType(call("333", CallLogItem.TYPE_INCOMING), 2);
	}

	static CallLogItem call(String number, int type) {
		CallLogItem item = new CallLogItem();
		item.setName("Unknown");
		item.setNumber(number);
		item.setType(type);
		item.setNumberType("2");
		item.setDuration("65000");
		item.setDateTime(Long.toString(System.currentTimeMillis()));
		return item;
	}

	static ListView waitForRows(Activity activity, int rows) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.call_log_list);
		for (int i = 0; i < 100 && list.getAdapter().getCount() != rows; i++) {
			Host.idle();
			Thread.sleep(20);
		}
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	/** Long-press, tick the row's box, delete; then select all, delete; the empty text shows. */
	static void selectAndDelete(Activity activity, ListView list) {
		int rows = list.getAdapter().getCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		View delete = activity.findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		delete.performClick();
		assertEquals(rows - 1, list.getAdapter().getCount());

		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Select all", menu.getItem(0).getTitle());
		activity.onOptionsItemSelected(new RoboMenuItem());
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Uncheck all", menu.getItem(0).getTitle());
		delete.performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void callLogListsSelectsDeletesAndReturnsTheTappedNumber() throws Exception {
		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ListView list = waitForRows(log, 3);
		assertEquals("333", ((CallLogItem) list.getAdapter().getItem(0)).getNumber());

		list.performItemClick(null, 1, 0);
		assertEquals("222", shadowOf(log).getResultIntent().getStringExtra("log-data"));
		assertTrue(log.isFinishing());

		log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		selectAndDelete(log, waitForRows(log, 3));
		assertEquals(0, store.getAllCalls().size());
	}

	@Test
	public void callLog2FiltersByTypeSelectsDeletesAndReturnsTheTappedNumber() throws Exception {
		CallLogActivity2 log = Robolectric.buildActivity(CallLogActivity2.class).setup().get();
		ListView list = waitForRows(log, 3);
		Spinner type = (Spinner) log.findViewById(R.id.call_type);

		type.setSelection(1);
		Host.idle();
		waitForRows(log, 2);
		type.setSelection(2);
		Host.idle();
		waitForRows(log, 1);
		list.performItemClick(null, 0, 0);
		assertEquals("222", shadowOf(log).getResultIntent().getStringExtra("log-data"));

		type.setSelection(1);
		Host.idle();
		selectAndDelete(log, waitForRows(log, 2));
		assertEquals(1, store.getAllCalls().size());
	}
}
