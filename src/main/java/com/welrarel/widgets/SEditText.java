package com.welrarel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText of the payment screens.
 */
public class SEditText extends EditText {

	public SEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
