/*
 * Stand-in for the Google Analytics tracker: it holds the tracker settings resource it was made
 * from and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
