/*
 * Carries a task's outcome to a ServerResponseListener. The two success constructors set status to
 * true. The error constructor sets it to false and keeps the message and exception. requestID
 * tells the listener which task produced the result.
 */
package com.welrarel.requesttask;

public class ResponseObject {

	private Object data;
	private boolean status;
	private int requestID;
	private String errorMsg;
	private Exception exception;
	private BaseAsyncTask task;
	
	
	public ResponseObject(Object data, int requestID){
		this.data = data;
		this.requestID = requestID;
		status = true;
	}
	
	/**
	 * Delegates to the two-argument constructor, so status is true here as well.
	 */
	public ResponseObject(Object data, int requestID, BaseAsyncTask task){
		this(data, requestID);
		this.task = task;
	}
	
	public ResponseObject(Object data, int requestID, String errorMsg,
			Exception e) {
		this.data = data;
		this.requestID = requestID;
		this.errorMsg = errorMsg;
		this.exception = e;
		status = false;
	}
	public Object getData() {
		return data;
	}
	public boolean getStatus() {
		return status;
	}
	public int getRequestID() {
		return requestID;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public Exception getException() {
		return exception;
	}
	public BaseAsyncTask getTask() {
		return task;
	}

	public void setTask(BaseAsyncTask task) {
		this.task = task;
	}
	
	
	
}
