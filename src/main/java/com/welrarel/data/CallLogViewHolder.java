/*
 * Holds one inflated call log row's child views so CallLogAdapter looks them up only once per row;
 * it is stored in the row's tag.
 */
package com.welrarel.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class CallLogViewHolder {
	TextView nameView;
	TextView numberView;
	TextView durationView;
	TextView dateView;
	TextView typeView;
	ImageView photoView;
	TextView timerView;
	CheckBox checkBox;
	ImageView callTypeView;
	final CallLogAdapter adapter;

	CallLogViewHolder(CallLogAdapter adapter) {
		this.adapter = adapter;
	}
}
