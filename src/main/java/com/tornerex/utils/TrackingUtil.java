/*
 * Holds one process-wide map of string tracking parameters in an enum singleton; callers add
 * entries, read the live entry set, and clear it.
 */
package com.tornerex.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum TrackingUtil {
    INSTANCE;
    private Map<String, String> mTrackingMap = new HashMap<>();

    public Set<Map.Entry<String, String>> getTrackingMapEntrySet() {
        return mTrackingMap.entrySet();
    }

    public void addTrackingParam(String key, String value) {
        // A repeated key replaces its earlier value.
        mTrackingMap.put(key, value);
    }

    public void clearTrackingParams() {
        mTrackingMap.clear();
    }
}
