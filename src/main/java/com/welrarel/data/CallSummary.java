package com.welrarel.data;

/**
 * Plain mutable holder. Ints default to 0 and strings to null until set. recordId, numberType,
 * dateTime, address, note, level, region, rank and weight have setters but no getters, so they
 * cannot be read back through this class.
 */
public class CallSummary {
	
	private int recordId;
	private String name;
	private int kind;
	private String number;
	private String numberType;
	private String dateTime;
	private int duration;
	private int status;
	private String address;
	
	private int priority;
	private String note;
	private int level;
	private String region;
	private int flags;
	private int lastSeen;
	private int rank;
	private int weight;
	private int limit;
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getKind() {
		return kind;
	}	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getDuration() {
		return duration;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}
	/**
	 * @param flags the flags to set
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	/**
	 * @return the flags
	 */
	public int getFlags() {
		return flags;
	}
	/**
	 * @return the lastSeen
	 */
	public int getLastSeen() {
		return lastSeen;
	}
	/**
	 * @param lastSeen the lastSeen to set
	 */
	public void setLastSeen(int lastSeen) {
		this.lastSeen = lastSeen;
	}
	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}
	/**
	 * @param limit the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}
	

}
