/* Stand-in for the REST client library's content types (the library is not served). */
package com.google.resting.component.content;

public enum ContentType {
	APPLICATION_JSON("application/json");

	private final String mime;

	ContentType(String mime) {
		this.mime = mime;
	}

	public String getMime() {
		return mime;
	}
}
