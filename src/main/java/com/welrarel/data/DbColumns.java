/*
 * Column name constants used by DatabaseSchema. They are public static and not final, so a
 * reassignment before registerTables changes the schema it builds.
 */
package com.welrarel.data;

public class DbColumns {
	public static String COUNTRY_NAME = "country_name";
	public static String CALLEE_ROUTE_TYPE = "callee_route_type";
	public static String MSG_SENDER = "msg_sender";
	public static String MSG_RECEIVER = "msg_receiver";
	public static String MSG_BODY = "msg_body";
	public static String MSG_MIME_TYPE = "msg_mine_type";
	public static String MSG_STATUS = "msg_status";
	public static String MSG_READ = "msg_read";
	public static String COUNTRY_ISO = "country_iso";
	public static String COUNTRY_AND_PREFIX = "country_and_prefix";
	public static String COUNTRY_CODE = "country_code";
	public static String L_RATE = "l_rate";
	public static String M_RATE = "m_rate";
}
