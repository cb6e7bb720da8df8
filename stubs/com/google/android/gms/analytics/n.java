package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' event hit builder, which no registry here serves: the first
 * string it is given is the category, the second the action, and b gives the label.
 */
public class n {

    private final Map<String, String> hit = new HashMap<String, String>();

    public n() {
        hit.put("type", "event");
    }

    public n a(String value) {
        hit.put(hit.containsKey("category") ? "action" : "category", value);
        return this;
    }

    public n b(String label) {
        hit.put("label", label);
        return this;
    }

    // Builds the hit.
    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
