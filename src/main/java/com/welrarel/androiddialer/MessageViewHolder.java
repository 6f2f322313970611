/*
 * Caches a message row's text view for reuse when the row is recycled.
 */
package com.welrarel.androiddialer;

import android.widget.TextView;

class MessageViewHolder {
    final MessageAdapter adapter;
    TextView textView;

    MessageViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
