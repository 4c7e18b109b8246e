// Plain stand-in for the Google Analytics v3 SDK (MapBuilder), not the real one.
// It only builds the parameter map; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** Event hit: category, action, label and value under "&ec", "&ea", "&el", "&ev"; nulls are left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        // The real createEvent also sets the hit type "&t" to "event"; this stub sets only the
        // four event fields.
        MapBuilder builder = new MapBuilder();
        builder.putIfNotNull("&ec", category);
        builder.putIfNotNull("&ea", action);
        builder.putIfNotNull("&el", label);
        builder.putIfNotNull("&ev", value == null ? null : String.valueOf(value));
        return builder;
    }

    private void putIfNotNull(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /** A new map holding the values set so far. */
    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
