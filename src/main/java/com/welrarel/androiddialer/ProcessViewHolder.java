/*
 * Caches a payment row's CheckedTextView so recycled rows skip the lookup.
 */
package com.welrarel.androiddialer;

import android.widget.CheckedTextView;

class ProcessViewHolder {
    CheckedTextView checkedText;
    final PaymentProcessAdapter adapter;


    ProcessViewHolder(PaymentProcessAdapter adapter) {
        this.adapter = adapter;
    }
}
