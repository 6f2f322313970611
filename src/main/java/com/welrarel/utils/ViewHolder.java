package com.welrarel.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Cached child views of one conversation row, stored as its tag.
 */
class ViewHolder {
	TextView senderMsg;
	ImageView senderAvatar;
	TextView receiverMsg;
	ImageView receiverAvatar;
	LinearLayout senderLayout;
	LinearLayout receiverLayout;
	final MessageAdapter adapter;

	ViewHolder(MessageAdapter adapter) {
		this.adapter = adapter;
	}
}
