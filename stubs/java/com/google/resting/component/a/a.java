/* Stand-in for the REST client library's response: a() is the body text. */
package com.google.resting.component.a;

public class a {
	private final int status;
	private final String body;

	public a(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public String a() {
		return body;
	}

	public int getStatus() {
		return status;
	}
}
