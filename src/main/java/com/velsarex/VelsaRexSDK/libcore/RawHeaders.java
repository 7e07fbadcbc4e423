/*
 * Holds an HTTP status line and header fields as one flat list of alternating names and values,
 * filled from raw text lines or from a map. setStatusLine checks and splits the status line,
 * addHeaderLine splits each field at its first colon, and the index accessors read pairs back by
 * position. toMultimap and fromMultimap convert to and from a case-insensitive sorted map whose
 * null key carries the status line.
 */
package com.velsarex.VelsaRexSDK.libcore;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RawHeaders {
    /**
     * Compares case-insensitively and sorts null first. The reference check also makes two nulls
     * equal, so the null status-line key can share one TreeMap with the header names.
     */
    private static final Comparator<String> headerOrder = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a == b) {
                return 0;
            } else if (a == null) {
                return -1;
            } else if (b == null) {
                return 1;
            } else {
                return String.CASE_INSENSITIVE_ORDER.compare(a, b);
            }
        }
    };

    /**
     * Always even in length: a name at 2i and its value at 2i+1. Repeated names stay as separate
     * pairs in arrival order.
     */
    private final List<String> namesAndValues = new ArrayList<String>(20);

    private int httpMinorVersion = 1;
    private int statusCode = -1;
    private String fallbackStatus;

    private String statusLine;
    private String statusMessage;

    public void setStatusLine(String statusLine) throws ProtocolException {
        // statusMessage is set only after a full parse, so a failed call may be retried, while a
        // second successful call throws.
        if (this.statusMessage != null)
            throw new IllegalStateException("statusLine is already set");

        // H T T P / 1 . 1   2 0 0   T e m p o r a r y   R e d i r e c t
        // 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9
        if (statusLine.startsWith("HTTP/1.")       // Lenient.
                && statusLine.length() >= 12        // a minimal status line
                && statusLine.charAt(8) == ' '      // Single space separates version from code.
                && ((statusLine.length() == 12) || (statusLine.charAt(12) == ' '))) { // A message, if present, follows a single space.
            try {
                // For "HTTP/1.1 200 OK", char 7 gives minor version 1, chars 9 to 11 give code 200
                // and the text from index 13 gives "OK". "HTTP/1.0 404" is exactly 12 chars, so it
                // gets an empty message.
                int httpMinorVersion = statusLine.charAt(7) - '0';
                if (httpMinorVersion < 0 || httpMinorVersion > 9) {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }

                // A non-numeric code such as "2x0" throws NumberFormatException, which is
                // swallowed so control reaches the ProtocolException below with no field changed.
                int statusCode = Integer.parseInt(statusLine.substring(9, 12));

                this.statusMessage = statusLine.length() > 13 ? statusLine.substring(13) : "";
                this.statusCode = statusCode;
                this.statusLine = statusLine;
                this.httpMinorVersion = httpMinorVersion;
                return;
            } catch (NumberFormatException ignored) {
            }
        }
        throw new ProtocolException("Unexpected status line: " + statusLine);
    }

    public String getStatusLine() {
        return statusLine;
    }

    public void addHeaderLine(String headerLine) {
        // Only the first colon splits, so "Host: a:80" gives name "Host" and value "a:80". A line
        // with no colon is kept under an empty name.
        int index = headerLine.indexOf(":");
        if (index == -1){
            addHeader("", headerLine);
        } else {
            addHeader(headerLine.substring(0, index), headerLine.substring(index + 1));
        }
    }

    private void addHeader(String fieldName, String value) {
        // Only the value is trimmed; the name keeps any spaces around it.
        namesAndValues.add(fieldName);
        namesAndValues.add(value.trim());
    }

    public int headerCount() {
        return namesAndValues.size() / 2;
    }

    public String getFieldName(int index) {
        int fieldNameIndex = index * 2;
        if (fieldNameIndex < 0 || fieldNameIndex >= namesAndValues.size()) {
            return null;
        }
        return namesAndValues.get(fieldNameIndex);
    }

    public String getFieldValue(int index) {
        int fieldValueIndex = index * 2 + 1;
        if (fieldValueIndex < 0 || fieldValueIndex >= namesAndValues.size()) {
            return null;
        }
        return namesAndValues.get(fieldValueIndex);
    }

    public Map<String, List<String>> toMultimap(boolean response) {
        // Names that differ only in case share one entry, keyed by the first spelling seen.
        Map<String, List<String>>result = new TreeMap<String,List<String>>(headerOrder);
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            String fieldName = namesAndValues.get(i);
            String value = namesAndValues.get(i + 1);
            // Each repeat copies the earlier values into a fresh list and adds this one, so values
            // keep their arrival order.
            List<String> allValues = new ArrayList<String>();
            List<String> otherValues = result.get(fieldName);
            if (otherValues != null) {
                allValues.addAll(otherValues);
            }
            allValues.add(value);
            result.put(fieldName, Collections.unmodifiableList(allValues));
        }
        // The null key gets the parsed status line only for a response that has one. Otherwise it
        // gets fallbackStatus if that is set, and there is no null key if neither applies.
        if (response && statusLine != null) {
            result.put(null, Collections.unmodifiableList(Collections.singletonList(statusLine)));
        } else if (fallbackStatus != null) {
            result.put(null, Collections.unmodifiableList(Collections.singletonList(fallbackStatus)));
        }
        return Collections.unmodifiableMap(result);
    }

    public static RawHeaders fromMultimap(Map<String,List<String>> map, boolean response)
            throws ProtocolException {
        if (!response) throw new UnsupportedOperationException();
        RawHeaders result = new RawHeaders();
        for (Map.Entry<String,List<String>> entry : map.entrySet()) {
            String fieldName = entry.getKey();
            List<String> values = entry.getValue();
            if (fieldName != null) {
                for (String value : values) {
                    result.addHeader(fieldName, value);
                }
            } else if (!values.isEmpty()) {
                // The last value under the null key becomes the status line. If it fails to parse,
                // the ProtocolException propagates.
                result.setStatusLine(values.get(values.size() - 1));
            }
        }
        return result;
    }
}
