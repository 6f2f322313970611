/*
 * Checked exception carrying the integer error code given at construction, which getErrorCode
 * returns.
 */
package com.welrarel.exceptions;

public class NoAccountInformationException extends Exception {
	private int errorCode=6;

	public NoAccountInformationException(int ec){
		this.errorCode = ec;
	}
	public final int getErrorCode(){
		return errorCode;
	}
}
