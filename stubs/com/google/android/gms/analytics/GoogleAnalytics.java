package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' analytics, which no registry here serves: one instance per
 * process hands out trackers that keep their hits on the device.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // The tracker settings resource names no server here, so every tracker starts alike.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    // Dispatches waiting hits; with no server here the trackers keep them.
    public void i() {
    }
}
