/*
 * Checked exception that carries the integer error code passed to its constructor.
 */
package com.welrarel.exceptions;

public class NetworkException extends Exception {
	private int errorCode=9;

	public NetworkException(int ec){
		this.errorCode = ec;
	}
	public final int getErrorCode(){
		return errorCode;
	}
}
