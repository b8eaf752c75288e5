// Stand-in for Google Analytics v4 Tracker: keeps every hit it is sent (the hit's parameters
// merged over the ones set on the tracker), for getHits() to read back.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String propertyId) {
        params.put("&tid", propertyId);
    }

    /** Sets a parameter (such as "&uid") that every later hit carries. */
    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    /** The screen that later hits are counted on. */
    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        // Only the tracker's own parameters are merged in here, while the library also adds fields
        // such as the client id "&cid".
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        hits.add(sent);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
