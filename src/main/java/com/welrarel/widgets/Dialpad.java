package com.welrarel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The in-call key pad: four rows of three keys. A key press reports its row and its DTMF event
 * code, 0-9 for the digits, 10 for * and 11 for #.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		void onTrigger(int row, int digit);
	}

	private static final String[] LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final int[] CODES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11 };

	private OnDialKeyListener listener;

	public Dialpad(Context context) {
		this(context, null);
	}

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				key.setText(LABELS[row * 3 + col]);
				key.setTag(row * 3 + col);
				key.setOnClickListener(this);
				line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View key) {
		int index = (Integer) key.getTag();
		if (listener != null) {
			listener.onTrigger(index / 3, CODES[index]);
		}
	}
}
