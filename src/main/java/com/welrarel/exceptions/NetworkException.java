package com.welrarel.exceptions;

public class NetworkException extends Exception {
	private int errorCode=9;
	public final int getErrorCode(){
		return errorCode;
	}
}
