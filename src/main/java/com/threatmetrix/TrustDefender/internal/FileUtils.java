/*
 * Null-tolerant string checks plus path and form-encoding helpers; null and zero-length strings
 * both count as empty.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// String and path helpers of the internals.
final class FileUtils {
    private FileUtils() {}

    // A path that is set and exists.
    static boolean isValidDir(String path) {
        // The string is checked first, so new File never sees null or an empty path.
        return isNotEmpty(path) && new File(path).exists();
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    static String urlEncode(String value) {
        try {
            // Form encoding, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
