package com.welrarel.androiddialer;

/**
 * Receives the previous and the new selected position when the selection changes.
 */
public interface SelectionListener {
    void onSelectionChanged(int oldSelectedPosition,int newSelectedPosition);
}
