/*
 * Creates and upgrades an SQLite database whose tables are generated from DatabaseSchema, then
 * stores and reads call log rows, two-party messages and a rate sheet. onCreate runs one create
 * statement per schema table, then adds a trigger that trims the call log and an index on the rate
 * sheet's country code. onUpgrade from versions below 3 reruns onCreate and adds the route column
 * if it is missing. Call log inserts can skip a zero-duration entry that repeats the newest row.
 * lookupRate finds the longest stored country code that starts a dialled number.
 */
package com.welrarel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.welrarel.response.RateSheetBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SQLite helper for WELRAREL.db, holding the call log, messages and rate sheet tables. Every public
 * method opens its own database handle and closes it before returning.
 */
public class WelrarelDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes Android call onUpgrade; only old versions below 3 get any upgrade work
	 * there.
	 */
	private static int DB_VERSION = 3;
	private static String DB_NAME = "WELRAREL.db";
	private List<String> createStatements;
	/**
	 * Cleared and refilled on every buildCreateStatements call, so it lists the schema tables of
	 * the last onCreate run.
	 */
	private ArrayList<String> tableNames = new ArrayList<String>();

	/**
	 * Baked into the trigger text at creation time. Because the trigger uses IF NOT EXISTS,
	 * changing this value does not alter a trigger that already exists.
	 */
	private int rowLimit = 20;

	public WelrarelDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createStatements = buildCreateStatements();
		for (int i = 0; i < createStatements.size(); i++) {
			db.execSQL(createStatements.get(i));
		}
		// Keeps only the newest rowLimit rows in the call log
		String createTrigger = "CREATE TRIGGER IF NOT EXISTS row_limit AFTER INSERT ON welrarel_call_log BEGIN DELETE FROM welrarel_call_log WHERE _id <= (SELECT _id FROM welrarel_call_log ORDER BY _id DESC LIMIT " + rowLimit + ", 1);END";
		
		// Example with rowLimit 20: after the 21st insert, _ids 21 down to 2 fill the first 20
		// places, so the subquery picks _id 1 and that row is deleted. With 20 rows or fewer, the
		// subquery returns nothing and no row is deleted.
		db.execSQL(createTrigger);	
		
		//Creating index on rate sheet table
		
		String createIndex = "CREATE INDEX IF NOT EXISTS " + DbColumns.COUNTRY_CODE + "_index ON welrarel_rate_sheet(" + DbColumns.COUNTRY_CODE + ")" ;
		// onUpgrade runs this method too, so the trigger and index are created only if missing.
		db.execSQL(createIndex);
		
	}

	/**
	 * Builds one "create table IF NOT EXISTS" statement per table. The columns follow Hashtable
	 * iteration order, not the order in which they were declared in the schema.
	 */
	private List<String> buildCreateStatements() {
		List<String> statements = new ArrayList<String>();
		Iterator<Map.Entry<String, Hashtable<String, String>>> iterator = DatabaseSchema
				.getTables().entrySet().iterator();
		tableNames.clear();
		while (iterator.hasNext()) {
			Map.Entry<String, Hashtable<String, String>> tableEntry = iterator
					.next();
			String tableName = tableEntry.getKey();
			Hashtable<String, String> columns = tableEntry.getValue();
			String statement = "create table IF NOT EXISTS " + tableName
					+ " (";
			tableNames.add(tableName);
			Iterator<Map.Entry<String, String>> columnsIterator = columns
					.entrySet().iterator();
			while (columnsIterator.hasNext()) {
				Map.Entry<String, String> column = columnsIterator
						.next();
				statement += " " + column.getKey() + " " + column.getValue();
				// The last column closes the statement instead of adding a comma. For example,
				// columns a integer and b text give "create table IF NOT EXISTS t ( a integer, b
				// text )".
				statement = columnsIterator.hasNext() ? statement + "," : statement
						+ " )";
			}
			statements.add(statement);
		}
		return statements;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onCreate adds the missing tables, the trigger and the index; IF NOT EXISTS leaves
		// existing ones untouched. An older call log then gets the route column.
		if (oldVersion < 3) {
			onCreate(db);
			// "limit 0" returns no rows but still exposes the column names, which is enough for
			// the getColumnIndex check.
			Cursor c = db.rawQuery("select * from welrarel_call_log limit 0", null);
			// getColumnIndex returns -1 for a column that does not exist, so the ALTER runs only
			// once.
			if (c.getColumnIndex(DbColumns.CALLEE_ROUTE_TYPE) < 0) {
				db.execSQL("alter table welrarel_call_log add column " + DbColumns.CALLEE_ROUTE_TYPE + " integer");
			}
			c.close();
		}
	}
	
	/**
	 * An entry with an empty or "0" duration is dropped, returning -1, when the newest row has the
	 * same number, type and duration. This row leaves the route column unset, so getCallsOfType(2)
	 * and getCallsOfType(3) never return it, while type 1 does.
	 */
	public long insertCallLog(CallLogItem item) {
		
		if(item.getDuration().length() == 0 || item.getDuration().equals("0")) {
			CallLogItem lastCall = getLastCall();
			if(lastCall != null && lastCall.getNumber().equals(item.getNumber()) 
					&& item.getType() == lastCall.getType() && item.getDuration().equals(lastCall.getDuration())){
				return -1;
			}
		}

		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("callee_name", item.getName());
		contentValues.put("callee_number", item.getNumber());
		contentValues.put("callee_type", item.getType());
		contentValues.put("callee_number_typ", item.getNumberType());
		contentValues.put("callee_duration", item.getDuration());
		contentValues.put("callee_date_time", item.getDateTime());

		// SQLiteDatabase.insert also returns -1 on failure, so -1 alone does not show whether the
		// row was a skipped duplicate or a failed insert.
		long r = db.insert("welrarel_call_log", null, contentValues);
		db.close();

		return r;
	}

	/**
	 * The duplicate check here compares only the number with the newest row of the same route
	 * type; route type 1 compares against the newest row of any type.
	 */
	public long insertCallLogWithType(CallLogItem item, int callType) {
		if(item.getDuration().length() == 0 || item.getDuration().equals("0")) {
			CallLogItem lastCall = getLastCallOfType(callType);
			if(lastCall != null && lastCall.getNumber().equals(item.getNumber())){
				return -1;
			}
		}
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("callee_name", item.getName());
		contentValues.put("callee_number", item.getNumber());
		contentValues.put("callee_type", item.getType());
		contentValues.put("callee_number_typ", item.getNumberType());
		contentValues.put("callee_duration", item.getDuration());
		contentValues.put("callee_date_time", item.getDateTime());
		contentValues.put(DbColumns.CALLEE_ROUTE_TYPE, callType);
		
		long r = db.insert("welrarel_call_log", null, contentValues);
		db.close();
	
		return r;
	}
	
	/**
	 * Route type 1 selects from all rows, while 2 and 3 filter on the route column. Returns null
	 * when no row matches.
	 */
	public CallLogItem getLastCallOfType(int callType) {
		String selectQuery = null;
		if (callType == 1) {
			selectQuery = "select * from welrarel_call_log ORDER BY _id DESC";
		} else if (callType == 2) {
			selectQuery = "select * from welrarel_call_log where "
					+ DbColumns.CALLEE_ROUTE_TYPE + " = 2 ORDER BY _id DESC";
		} else if (callType == 3) {
			selectQuery = "select * from welrarel_call_log where "
					+ DbColumns.CALLEE_ROUTE_TYPE + " = 3 ORDER BY _id DESC";
		}
		
		CallLogItem item = null;

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		// Rows are sorted by _id descending, so the first row is the most recently inserted one.
		if (c != null && c.moveToFirst()) {
			item = new CallLogItem();
			item.setContactId(c.getInt(c.getColumnIndex("_id")));
			item.setName(c.getString(c.getColumnIndex("callee_name")));
			item.setNumber(c.getString(c.getColumnIndex("callee_number")));
			item.setType(c.getInt(c.getColumnIndex("callee_type")));
			item.setNumberType(c
					.getString(c.getColumnIndex("callee_number_typ")));
			item.setDateTime(c.getString(c.getColumnIndex("callee_date_time")));
			item.setDuration(c.getString(c.getColumnIndex("callee_duration")));
		}
		if (c != null) {
			c.close();
		}

		db.close();

		return item;
	}

	public CallLogItem getLastCall() {
		String selectQuery = "select * from welrarel_call_log ORDER BY _id DESC";
		CallLogItem item = null;

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.moveToFirst()) {
			item = new CallLogItem();
			item.setContactId(c.getInt(c.getColumnIndex("_id")));
			item.setName(c.getString(c.getColumnIndex("callee_name")));
			item.setNumber(c.getString(c.getColumnIndex("callee_number")));
			item.setType(c.getInt(c.getColumnIndex("callee_type")));
			item.setNumberType(c
					.getString(c.getColumnIndex("callee_number_typ")));
			item.setDateTime(c.getString(c.getColumnIndex("callee_date_time")));
			item.setDuration(c.getString(c.getColumnIndex("callee_duration")));
		}
		if (c != null) {
			c.close();
		}

		db.close();

		return item;
	}

	/**
	 * Returns every call log row, newest first, or an empty list when the table is empty. With the
	 * trigger in place, this is at most rowLimit rows.
	 */
	public List<CallLogItem> getAllCalls() {
		String selectQuery = "select * from welrarel_call_log ORDER BY _id DESC";

		ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (c != null && c.moveToFirst()) {
			do {
				CallLogItem item = new CallLogItem();
				item.setContactId(c.getInt(c.getColumnIndex("_id")));
				item.setName(c.getString(c.getColumnIndex("callee_name")));
				item.setNumber(c.getString(c.getColumnIndex("callee_number")));
				item.setType(c.getInt(c.getColumnIndex("callee_type")));
				item.setNumberType(c.getString(c
						.getColumnIndex("callee_number_typ")));
				item.setDateTime(c.getString(c
						.getColumnIndex("callee_date_time")));
				item.setDuration(c.getString(c.getColumnIndex("callee_duration")));

				// adding to list
				items.add(item);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		db.close();

		return items;
	}

	public List<CallLogItem> getCallsOfType(int callType) {

		ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();

		SQLiteDatabase db = getReadableDatabase();

		String selectQuery = null;

		if (callType == 1) {
			selectQuery = "select * from welrarel_call_log ORDER BY _id DESC";
		} else if (callType == 2) {
			selectQuery = "select * from welrarel_call_log where "
					+ DbColumns.CALLEE_ROUTE_TYPE + " = 2 ORDER BY _id DESC";
		} else if (callType == 3) {
			selectQuery = "select * from welrarel_call_log where "
					+ DbColumns.CALLEE_ROUTE_TYPE + " = 3 ORDER BY _id DESC";
		} else {
			// Route types other than 1, 2 or 3 return an empty list without running a query.
			return items;
		}

		Cursor c = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (c != null && c.moveToFirst()) {
			do {
				CallLogItem item = new CallLogItem();
				item.setContactId(c.getInt(c.getColumnIndex("_id")));
				item.setName(c.getString(c.getColumnIndex("callee_name")));
				item.setNumber(c.getString(c.getColumnIndex("callee_number")));
				item.setType(c.getInt(c.getColumnIndex("callee_type")));
				item.setNumberType(c.getString(c
						.getColumnIndex("callee_number_typ")));
				item.setDateTime(c.getString(c
						.getColumnIndex("callee_date_time")));
				item.setDuration(c.getString(c.getColumnIndex("callee_duration")));
				// adding to list
				items.add(item);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}

		db.close();

		return items;
	}

	/**
	 * Any SQL error during the delete is swallowed; deleting an _id that does not exist changes
	 * nothing.
	 */
	public void deleteCall(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		String deleteQuery = "delete from welrarel_call_log where _id = " + id;
		try {
			db.execSQL(deleteQuery);
		} catch(Exception ex){
			//ignore
		}
		db.close();
	}
	
	/**
	 * The first SELECT renames the sender column to the receiver column name, so both halves of
	 * the UNION fill one column that the loop reads. UNION also removes duplicates. For example,
	 * rows (sender A, receiver B) and (sender B, receiver A) with number A give a single label B.
	 */
	public List<Label> getOtherParties(String number) {
		String selectQuery =  "select " +  DbColumns.MSG_SENDER  + " as " + DbColumns.MSG_RECEIVER + 
				" from welrarel_messages" +
				" where " + DbColumns.MSG_SENDER + " != ?" +
				" union " + "select " + DbColumns.MSG_RECEIVER + 
				" from welrarel_messages" +
				" where " + DbColumns.MSG_RECEIVER +  " != ?";
		
		List<Label> otherParties = new ArrayList<Label>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Any exception during the query or the loop is swallowed, so the caller gets whatever
		// labels were collected up to that point.
		try{
			Cursor c = db.rawQuery(selectQuery, new String[] { number, number });
			if (c != null && c.moveToFirst()) {
				do {
					Label label = new Label();
					label.setText(c.getString(c.getColumnIndex(DbColumns.MSG_RECEIVER)));
					otherParties.add(label);
				} while (c.moveToNext());
			}
			
			if(c != null){
				c.close();
			}
			
		} catch(Exception ex) {
			//ignore for now
		}
		
		
		db.close();

		return otherParties;
	}

	/**
	 * Maps CallRecord fields onto message columns: country goes to the body, number to the
	 * receiver, name to the sender, iso to the mime type, isBlocked to the read flag, and type to
	 * the status. getMessagesBetween reads name, number and country back from those same columns.
	 */
	public long  insertMessage(CallRecord record) {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbColumns.MSG_BODY, record.getCountry());
		contentValues.put(DbColumns.MSG_RECEIVER, record.getNumber());
		contentValues.put(DbColumns.MSG_SENDER, record.getName());
		contentValues.put(DbColumns.MSG_MIME_TYPE, record.getIso());
		contentValues.put(DbColumns.MSG_READ, record.isBlocked());
		contentValues.put(DbColumns.MSG_STATUS, record.getType());
		contentValues.put("callee_date_time", record.getTimestamp());
		
		SQLiteDatabase db = getWritableDatabase();
		long r =  db.insert("welrarel_messages", null, contentValues);
		db.close();
		
		return r;
	}
	
	/**
	 * Returns messages in both directions between the two parties, ordered by callee_date_time. A
	 * record is marked selected when secondParty is its sender.
	 */
	public List<CallRecord> getMessagesBetween(String firstParty, String secondParty) {
		List<CallRecord> messages = new ArrayList<CallRecord>();
		
		String selectQuery =  "select " +  DbColumns.MSG_BODY + " , " +"callee_date_time"+ " , " + DbColumns.MSG_RECEIVER + " , " + DbColumns.MSG_SENDER + 
				" from welrarel_messages" +
				" where (" + DbColumns.MSG_RECEIVER + "=?" +  " and " + DbColumns.MSG_SENDER + "=?)" +
				" or " +  "(" + DbColumns.MSG_SENDER + "=?" +  " and " + DbColumns.MSG_RECEIVER + "=?) order by callee_date_time" ;
		// String.valueOf turns a null party into the text "null", which is then matched literally.
		String[] selectionArgs = { String.valueOf(firstParty), String.valueOf(secondParty),
				String.valueOf(firstParty), String.valueOf(secondParty) };
	
		SQLiteDatabase db = getWritableDatabase();
		
		Cursor c = db.rawQuery(selectQuery, selectionArgs);
		if (c != null && c.moveToFirst()) {
			do {
				CallRecord record = new CallRecord();
				record.setName(c.getString(c.getColumnIndex(DbColumns.MSG_SENDER)));
				record.setNumber(c.getString(c.getColumnIndex(DbColumns.MSG_RECEIVER)));
				if(secondParty.equals(c.getString(c.getColumnIndex(DbColumns.MSG_SENDER)))){
					record.setSelected(true);
				}else {
					record.setSelected(false);
				}
				record.setCountry(c.getString(c.getColumnIndex(DbColumns.MSG_BODY)));
				String timestamp = c.getString(c.getColumnIndex("callee_date_time"));
				// A stored timestamp that is null or not numeric makes Long.parseLong throw here.
				record.setTimestamp(Long.parseLong(timestamp));
				messages.add(record);
			} while (c.moveToNext());
		}
		
		if(c != null) {
			c.close();
		}  
		
		db.close();
		
		return messages;
	}

	/**
	 * Removes every rate sheet row; any SQL error is ignored.
	 */
	public void clearRateSheet() {

		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("delete from welrarel_rate_sheet");
		} catch(Exception ex){
			//ignore
		}

		db.close();
	}
	
	/**
	 * Does nothing for a null list. Rows are inserted one at a time with no transaction, so if
	 * Double.parseDouble throws on a rate, the rows before it stay inserted.
	 */
	public void insertRateSheet(List<RateSheetBean> rates){
		if(rates != null){
			SQLiteDatabase db = getWritableDatabase();
			for(int i = 0 ; i < rates.size(); i++){
				RateSheetBean rateSheetBean = rates.get(i);
				ContentValues contentValues = new ContentValues();
				contentValues.put(DbColumns.COUNTRY_ISO, rateSheetBean.getCountryIso());
				contentValues.put(DbColumns.COUNTRY_AND_PREFIX, rateSheetBean.getCountryAndPrefix());
				contentValues.put(DbColumns.COUNTRY_CODE, rateSheetBean.getCountryCode());
				contentValues.put(DbColumns.L_RATE, Double.parseDouble(rateSheetBean.getLRate()));
				contentValues.put(DbColumns.M_RATE, Double.parseDouble(rateSheetBean.getMRate()));
				contentValues.put(DbColumns.COUNTRY_NAME, rateSheetBean.getCountryName());
				db.insert("welrarel_rate_sheet", null, contentValues);
			}
			db.close();
		}
	}
	
	/**
	 * Returns the formatted M rate and the country name of the matching
	 * country code, or null if nothing matches.
	 */
	public Pair<String, String> lookupRate(String number){
		// An empty number, or one that is only "+" after trimming, returns null without querying.
		if(number.isEmpty() || number.trim().equals("+")){
			return null;
			}
		// A leading international "00" is dropped when more digits follow, e.g. "0044207" becomes
		// "44207".
		if(number.length() > 2 && number.charAt(0) == '0' && number.charAt(1) == '0'){
			number = number.substring(2);
		}
		
		// LIKE code||'%' matches every stored code that is a prefix of the number, and DESC with
		// LIMIT 1 keeps the highest one. For "44207" with codes "4" and "44", both match and "44"
		// wins. A '%' or '_' inside a code would act as a wildcard.
		String selectQuery = "select " + DbColumns.COUNTRY_NAME + " , " + DbColumns.M_RATE  +
				" from welrarel_rate_sheet" + 
				" where ?" +  " like " + DbColumns.COUNTRY_CODE + "||" + "'%'" +
				" ORDER BY " + DbColumns.COUNTRY_CODE + " DESC" + " LIMIT 1";
		
		System.out.println(selectQuery);
		Pair<String, String> rate = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { number });
		if (c != null && c.moveToFirst()) {
			double mRate = c.getDouble(c.getColumnIndex(DbColumns.M_RATE));
			String countryName =  c.getString(c.getColumnIndex(DbColumns.COUNTRY_NAME));
			// String.format uses the default locale, so an M rate of 0.5 becomes "0.50", or "0,50"
			// where a comma is the decimal separator.
			rate = new Pair<String, String>(String.format("%.2f", mRate), countryName);
		}

		if (c != null) {
			c.close();
		}

		db.close();

		return rate;
	}
}
