package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics tracker, which no registry here serves: it keeps
 * the screen name it is given and the hits it is sent, each hit marked with the screen it was sent
 * from, so a caller can see them.
 */
public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    // Sets the screen that the following hits are sent from.
    public void a(String screenName) {
        this.screenName = screenName;
    }

    // Sends a hit.
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("screen", screenName);
        hits.add(sent);
    }

    // A tracker option that changes nothing on the device.
    public void c(boolean enabled) {
    }

    public String getScreenName() {
        return screenName;
    }

    public List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(hits);
    }
}
