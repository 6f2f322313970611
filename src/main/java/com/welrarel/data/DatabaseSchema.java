/*
 * Static registry that maps each table name to its column names and SQL type strings. getTables
 * re-registers the three tables on every call, and Hashtable.put replaces the earlier entries
 * under the same names. Hashtable keeps no order, so columns come back in no fixed sequence.
 */
package com.welrarel.data;

import java.util.Hashtable;

public class DatabaseSchema {
	/**
	 * Created once in the static block and shared by all callers; Hashtable methods are
	 * synchronized.
	 */
	private static Hashtable<String, Hashtable<String, String>> tables;
	static {
		tables = new Hashtable<String, Hashtable<String,String>>();
	}
	
	public static void addTable(String tableName, Hashtable<String, String> columns){
		tables.put(tableName, columns);
	}
	
	/**
	 * Safe to call repeatedly: each call rebuilds the same three tables before returning the map.
	 */
	public static Hashtable<String, Hashtable<String, String>> getTables(){
		registerTables();

		return tables;
	}
	
	public static void registerTables(){
		Hashtable<String, String> callLogTable = new Hashtable<String, String>();
		// In SQLite, "integer primary key" makes _id an alias for the row id.
		callLogTable.put("_id", "integer primary key");
		callLogTable.put("callee_name", "text");
		callLogTable.put("callee_number", "text");
		callLogTable.put("callee_type", "integer");
		callLogTable.put("callee_number_typ", "integer");
		callLogTable.put("callee_duration", "text");
		callLogTable.put("callee_date_time", "text");
		callLogTable.put(DbColumns.CALLEE_ROUTE_TYPE, "integer");
		
		addTable("welrarel_call_log", callLogTable);
		
		// message table
		Hashtable<String, String> messageTable = new Hashtable<String, String>();
		messageTable.put("_id", "integer primary key");
		messageTable.put(DbColumns.MSG_SENDER, "text");
		messageTable.put(DbColumns.MSG_RECEIVER, "text");
		messageTable.put(DbColumns.MSG_BODY, "text");
		messageTable.put(DbColumns.MSG_MIME_TYPE, "integer");
		
		// Reuses the call log's date column name, so both tables share it.
		messageTable.put("callee_date_time", "text");
		messageTable.put(DbColumns.MSG_STATUS, "integer");
		messageTable.put(DbColumns.MSG_READ, "boolean");
		
		addTable("welrarel_messages", messageTable);
		
		
		// rate sheet
		Hashtable<String, String> rateSheet = new Hashtable<String, String>();
		rateSheet.put("_id", "integer primary key");
		rateSheet.put(DbColumns.COUNTRY_ISO, "text");
		rateSheet.put(DbColumns.COUNTRY_AND_PREFIX, "text");
		rateSheet.put(DbColumns.COUNTRY_CODE, "text");
		rateSheet.put(DbColumns.COUNTRY_NAME, "text");
		rateSheet.put(DbColumns.M_RATE, "real");
		rateSheet.put(DbColumns.L_RATE, "real");
		
		addTable("welrarel_rate_sheet", rateSheet);
	}
}
