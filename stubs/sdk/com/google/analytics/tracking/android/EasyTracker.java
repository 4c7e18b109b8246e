// Plain stand-in for the Google Analytics v3 SDK (EasyTracker), not the real one.
// It sends nothing anywhere; it only keeps the sent maps for inspection.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    private EasyTracker() {
    }

    /** The one shared tracker; the context is not used. */
    public static synchronized EasyTracker getInstance(Context context) {
        // Unlike this stub, the real getInstance reads the tracker's settings from the app's
        // resources through the context.
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Keeps a copy of the map; sends nothing. */
    public synchronized void send(Map<String, String> params) {
        if (params != null) {
            sent.add(new HashMap<String, String>(params));
        }
    }

    /** The maps sent so far, oldest first (the live list, so callers may clear it). */
    public synchronized List<Map<String, String>> getSent() {
        return sent;
    }
}
