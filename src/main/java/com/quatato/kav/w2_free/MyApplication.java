/*
 * Application subclass that saves itself in a static field in onCreate and initializes the
 * analytics singleton there, so activities can reach the app tracker through
 * getInstance().getTracker().
 */
package com.quatato.kav.w2_free;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {


    private static MyApplication instance;

    public static final String TAG = MyApplication.class.getSimpleName();

    public static synchronized MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    synchronized public Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(ComponentType.APP);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        instance = this;


        // init and create google analytics
        AnalyticsTrackers.initialize(this);

        // Builds the APP tracker at startup, so it already exists when an activity first asks for
        // it.
        AnalyticsTrackers.getInstance().getTracker(ComponentType.APP);

    }
}
