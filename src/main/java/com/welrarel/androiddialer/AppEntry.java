/*
 * Holds a display label, subtitle and icon for one list entry, plus the owning activity.
 */
package com.welrarel.androiddialer;

import android.graphics.drawable.Drawable;

final class AppEntry {

    public String label;
    public String subtitle;
    public Drawable icon;
    final AboutActivity activity;

    private AppEntry(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }

    /**
     * The byte argument is ignored and serves only to expose this package-visible constructor.
     */
    AppEntry(AboutActivity aboutactivity, byte byte0) {
        this(aboutactivity);
    }
}
