/*
 * Caches an offer row's CheckedTextView so recycled rows skip the lookup.
 */
package com.welrarel.androiddialer;

import android.widget.CheckedTextView;

class OfferViewHolder {
    final OfferListAdapter adapter;
    CheckedTextView checkedText;

    OfferViewHolder(OfferListAdapter adapter) {
        this.adapter = adapter;
    }
}
