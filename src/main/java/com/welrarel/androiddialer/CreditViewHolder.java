/*
 * Caches a credit row's two text views so recycled rows skip view lookups.
 */
package com.welrarel.androiddialer;

import com.welrarel.widgets.STextView;

class CreditViewHolder {
    final CreditOverviewAdapter adapter;
    STextView creditText;
    STextView creditValue;

    CreditViewHolder(CreditOverviewAdapter adapter) {
        this.adapter = adapter;
    }
}
