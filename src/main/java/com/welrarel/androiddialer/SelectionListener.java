package com.welrarel.androiddialer;

/**
 * Receives the DTMF tone and the key code of each dial key pressed.
 */
public interface SelectionListener {
    void onDialKey(int tone, int keyCode);
}
