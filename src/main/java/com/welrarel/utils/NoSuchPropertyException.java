/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.welrarel.utils;

public class NoSuchPropertyException extends RuntimeException {
	public NoSuchPropertyException(String message) {
		super(message);
	}
}
