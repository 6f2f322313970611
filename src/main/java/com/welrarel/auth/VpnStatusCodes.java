/*
 * Maps status names to numeric codes in both directions, numbered from 1 in array order, so
 * "WrongOpCode" is 1 and "PermissionDenied" is 10.
 */
package com.welrarel.auth;

import java.util.Hashtable;

public class VpnStatusCodes 
{
	public static String[] messages = new String[] { "WrongOpCode", "backdated", "inactive", "expired", "exceed", 
													"No Operator Code", "Authenticating..", "Initializing..", "Network Error","PermissionDenied"};

	private static Hashtable<String,Integer> codesByName = new Hashtable<String,Integer>();
	private static Hashtable<Integer,String> namesByCode = new Hashtable<Integer,String>();
	
	static
	{
		int i = 1;
		for(String code: messages)
		{
			codesByName.put(code, i);
			namesByCode.put(i, code);
			i++;
		}
	}
	
	public static String messageFor(int code)
	{
		// Returns null for codes outside 1 to 10.
		return namesByCode.get(code);
	}
	
	public static int codeOf(String code)
	{
		// The null test comes first because Hashtable throws on a null key.
		return (code == null || !codesByName.containsKey(code)) ? -1 : codesByName.get(code);
	}
	
	public static boolean isKnown(String code)
	{
		// A null code counts as known.
		return ((code == null) || codesByName.containsKey(code));
	}
}
