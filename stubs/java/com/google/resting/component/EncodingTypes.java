/* Stand-in for the REST client library's encoding names (the library is not served). */
package com.google.resting.component;

public enum EncodingTypes {
	UTF8("UTF-8");

	private final String charset;

	EncodingTypes(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}
}
