/*
 * Singleton that lazily builds analytics Tracker objects and keeps one per ComponentType.
 * initialize creates the single instance, getInstance returns it, and getTracker builds a tracker
 * on the first request and returns the cached one after that. All three methods are synchronized,
 * so concurrent first requests still end with one tracker per type.
 */
package com.quatato.kav.w2_free;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of trackers. initialize must run exactly once, before any getInstance call.
 */
public final class AnalyticsTrackers {

    private final Map<ComponentType, Tracker> trackers = new HashMap<ComponentType, Tracker>();
    private final Context context;

    public synchronized Tracker getTracker(ComponentType componentType) {
        if (!trackers.containsKey(componentType)) {


            switch (componentType) {
                case APP:
                    // Settings come from the app_tracker XML resource; the tracker is cached right
                    // after, so this runs once per process.
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    tracker.c(true);
                    trackers.put(componentType, tracker);
                    break;
                default:
                    // APP is the only type handled; any other value throws on every call, because
                    // nothing is ever cached for it.
                    throw new IllegalArgumentException("Unhandled analytics target " + componentType);
            }
        }
        return trackers.get(componentType);
    }

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so an activity passed in is not held by this process-wide
        // singleton.
        this.context = context.getApplicationContext();
    }

    private static AnalyticsTrackers instance;

    /**
     * Initializes trackers, must be called before {@link #getInstance()}.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Returns instance.
     *
     * @throws java.lang.IllegalStateException if not initialized
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

}
