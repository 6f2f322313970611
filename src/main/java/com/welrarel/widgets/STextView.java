package com.welrarel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the payment screens.
 */
public class STextView extends TextView {

	public STextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
