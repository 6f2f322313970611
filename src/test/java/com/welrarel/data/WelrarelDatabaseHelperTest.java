package com.welrarel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.welrarel.response.RateSheetBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelrarelDatabaseHelperTest {

	WelrarelDatabaseHelper store = new WelrarelDatabaseHelper(RuntimeEnvironment.getApplication());

	static RateSheetBean rate(String code, String country, String mRate) {
		RateSheetBean bean = new RateSheetBean();
		bean.setCountryCode(code);
		bean.setCountryName(country);
		bean.setMRate(mRate);
		bean.setLRate("0");
		return bean;
	}

	@Test
	public void rateLookupTakesTheLongestPrefixAndDropsA00Prefix() {
		List<RateSheetBean> rates = new ArrayList<RateSheetBean>();
		rates.add(rate("1", "USA", "0.011"));
		rates.add(rate("1202", "USA (DC)", "0.0234"));
		store.insertRateSheet(rates);

		assertEquals("USA (DC)", store.lookupRate("12025550100").second);
		assertEquals("0.02", store.lookupRate("0012025550100").first);
		assertEquals("USA", store.lookupRate("1303").second);
		assertNull(store.lookupRate("+"));
		assertNull(store.lookupRate("44"));
	}

	static CallLogItem call(String number, String duration) {
		CallLogItem item = new CallLogItem();
		item.setNumber(number);
		item.setType(CallLogItem.TYPE_MISSED);
		item.setDuration(duration);
		return item;
	}

	@Test
	public void callLogSkipsARepeatedUnansweredCallAndKeepsTheNewestTwenty() {
		store.insertCallLog(call("111", "0"));
		assertEquals(-1, store.insertCallLog(call("111", "0")));
		for (int i = 0; i < 25; i++) {
			store.insertCallLog(call("2" + i, "1000"));
		}
		List<CallLogItem> calls = store.getAllCalls();
		assertEquals(20, calls.size());
		assertEquals("224", calls.get(0).getNumber());
	}

	@Test
	public void aVersionTwoDatabaseIsUpgradedWithTheRouteColumnTheRateSheetAndTheTrigger() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("WELRAREL.db"), null);
		old.execSQL("create table welrarel_call_log (_id integer primary key, callee_name text, callee_number text,"
				+ " callee_type integer, callee_number_typ integer, callee_duration text, callee_date_time text)");
		old.setVersion(2);
		old.close();

		store.insertCallLogWithType(call("333", "1000"), 2);
		assertEquals("333", store.getCallsOfType(2).get(0).getNumber());
		List<RateSheetBean> rates = new ArrayList<RateSheetBean>();
		rates.add(rate("44", "UK", "0.05"));
		store.insertRateSheet(rates);
		assertEquals("UK", store.lookupRate("442079460001").second);
		for (int i = 0; i < 25; i++) {
			store.insertCallLog(call("2" + i, "1000"));
		}
		assertEquals(20, store.getAllCalls().size());
	}
}
