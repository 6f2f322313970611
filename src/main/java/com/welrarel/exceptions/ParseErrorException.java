/*
 * Checked exception with an integer error code; the no-argument constructor leaves the code at 0.
 */
package com.welrarel.exceptions;

public class ParseErrorException extends Exception {
	private int errorCode;
	public final int getErrorCode(){
		return errorCode;
	}

	public ParseErrorException(int ec){
		this.errorCode = ec;
	}
	public ParseErrorException(){
		
	}
}
