/*
 * Builds URIs whose query parameter names and values are replaced by shorter aliases from two
 * static tables, so source=android becomes s=a. All instances share the tables, and the add
 * methods can extend them at runtime.
 */
package com.tornerex.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ShorthenedUriBuilder {
    private static final Map<String, String> keyMappings = new HashMap<>();
    private static final Map<String, String> valueMappings = new HashMap<>();

    static {
        addKeyMapping("source", "s");
        addKeyMapping("campaign", "c");
        addKeyMapping("ad_group", "ag");

        addValueMapping("android", "a");
    }

    public static void addKeyMapping(String key, String value) {
        keyMappings.put(key, value);
    }

    public static void addValueMapping(String key, String value) {
        valueMappings.put(key, value);
    }

    private Uri.Builder builder;

    public ShorthenedUriBuilder(String uri) {
        this(Uri.parse(uri));
    }

    public ShorthenedUriBuilder(Uri uri) {
        this(uri.buildUpon());
    }

    public ShorthenedUriBuilder(Uri.Builder builder) {
        this.builder = builder;
    }

    /**
     * Appends z=z on every call, so calling build twice on one instance adds it twice.
     */
    public Uri build() {
        builder.appendQueryParameter("z", "z");
        return builder.build();
    }

    public ShorthenedUriBuilder appendParameter(String name, String value) {
        // A pair with a null or empty name or value is dropped without notice.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            if (keyMappings.containsKey(name)) {
                // Names without a mapping, such as "medium", pass through unchanged.
                name = keyMappings.get(name);
            }

            if (valueMappings.containsKey(value)) {
                value = valueMappings.get(value);
            }

            String encodedName = null;
            String encodedValue = null;
            try {
                encodedName = URLEncoder.encode(name, "UTF-8");
                encodedValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.e(e);
            }

            // The encoded strings only decide whether the pair is added. The mapped name and value
            // are appended as they are, and Uri.Builder encodes them itself.
            if (!TextUtils.isEmpty(encodedName) && !TextUtils.isEmpty(encodedValue)) {
                builder.appendQueryParameter(name, value);
            }
        }

        return this;
    }
}
