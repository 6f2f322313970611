/*
 * Callback type that each request task stores as srl, taking a ResponseObject.
 */
package com.welrarel.requesttask;

public interface ServerResponseListener {

	public void serverResponse(ResponseObject result);
}
