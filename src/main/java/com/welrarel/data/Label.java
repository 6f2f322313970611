/*
 * Mutable holder for one text value, which is null until set.
 */
package com.welrarel.data;

public class Label {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
}
