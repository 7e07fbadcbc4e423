/*
 * Holds request parameters as a string map and serializes them into a URL-encoded query string.
 * Optional per-key limits in maxLengths and a global maxValueLength cap value lengths, but only at
 * serialization time. copyFrom and putIfValid store non-empty values only, and copyFrom also
 * carries over per-key limits.
 */
package com.threatmetrix.TrustDefender.internal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QueryMap extends HashMap<String, String> {
    private static final String tag = DebugLog.tagFor(QueryMap.class);
    /**
     * Zero disables the global cap.
     */
    int maxValueLength = 0;
    public final HashMap<String, Integer> maxLengths = new HashMap<>();

    final QueryMap copyFrom(Map<String, String> map) {
        if (map instanceof QueryMap) {
            for (String key : map.keySet()) {
                Integer maxLength = ((QueryMap) map).maxLengths.get(key);
                if (maxLength != null) {
                    int intValue = maxLength.intValue();
                    String value = map.get(key);
                    this.maxLengths.put(key, Integer.valueOf(intValue));
                    putIfValid(key, value, false);
                } else {
                    putIfValid(key, map.get(key), false);
                }
            }
        } else {
            // Plain maps are copied as they are, empty values included; toQueryString skips those
            // later.
            putAll(map);
        }
        return this;
    }

    public final QueryMap putIfValid(String key, String value, boolean lowercase) {
        if (lowercase && FileUtils.isNotEmpty(value)) {
            // Locale.US keeps lowercasing independent of the device locale, for example the
            // Turkish dotless i.
            put(key, value.toLowerCase(Locale.US));
        } else if (FileUtils.isNotEmpty(value)) {
            put(key, value);
        }
        return this;
    }

    final String toQueryString() {
        StringBuilder sb = new StringBuilder();
        // Pair order follows HashMap iteration, not insertion order.
        for (String key : keySet()) {
            String value = get(key);
            if (value != null && !value.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key);
                Integer maxLength = this.maxLengths.get(key);
                if (maxLength != null && value.length() > maxLength.intValue()) {
                    value = value.substring(0, maxLength.intValue());
                }
                // The global cap applies only when it is nonzero and the key has no limit of its
                // own; with maxValueLength 5, "abcdefgh" becomes "abcde".
                if (!(this.maxValueLength == 0 || maxLength != null || value.length() <= this.maxValueLength)) {
                    value = value.substring(0, this.maxValueLength);
                }
                sb.append("=");
                // Truncation happens before encoding, so limits count raw characters, and keys are
                // appended without encoding.
                sb.append(FileUtils.urlEncode(value));
            }
        }
        return sb.toString();
    }
}
