package com.welrarel.data;

public class ResultBean {
	
	private String label;
	private int status;
	private String message;
	private int code;
	private int count;
	
	/**
	 * An empty body, so finalization does nothing beyond Object's default.
	 */
	@Override
	protected void finalize() {
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus(){
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount(){
		return count;
	}
	
}
