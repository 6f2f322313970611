/*
 * Mutable record of one call: name, number, country and ISO code, timestamp, duration, call type,
 * and blocked and selected flags. Everything except duration has both a getter and a setter.
 */
package com.welrarel.data;

/**
 * Fields are package-visible, so classes in com.welrarel.data can set them without the accessors.
 */
public class CallRecord {
	String name;
	String number;
	String iso;
	long timestamp;
	long duration;
	int type;
	/**
	 * Both default to false until set.
	 */
	boolean blocked;
	boolean selected;
	String country;
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setIso(String iso) {
		this.iso = iso;
	}

	public String getIso() {
		return iso;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
