/*
 * Mutable row model for the call log list. Duration and date are millisecond strings that
 * CallLogAdapter parses, and the checked flag backs the row checkbox.
 */
package com.welrarel.data;

public class CallLogItem {
	private String name;
	private String number;
	private String duration;
	private String dateTime;
	private int type;
	private String numberType;
	private boolean checked;
	/**
	 * Key into CallLogAdapter's photo cache.
	 */
	private int contactId;
	
	/**
	 * The values getType is compared with in CallLogAdapter. They are public and not final, so
	 * reassigning one changes which icon a type gets.
	 */
	public static int TYPE_REJECTED = 12;
	public static int TYPE_MISSED = 16;
	public static int TYPE_INCOMING = 13;
	public static int TYPE_OUTGOING = 14;
	
	
	public boolean isChecked() {
		return checked;
	}
	
	public int getContactId() {
		return contactId;
	}
	
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getDateTime() {
		return dateTime;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getNumberType() {
		return numberType;
	}
	
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
}
