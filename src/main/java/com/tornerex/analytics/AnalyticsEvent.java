/*
 * Holds one analytics event as a name plus a property map. Construction can first copy a shared
 * set of app and device defaults into the map, then stores the name under the "name" key. The
 * defaults are built once, on first use, and reused by every later event. Later puts add to or
 * overwrite entries only in this event's own map, so a put with key "name" replaces the name.
 */
package com.tornerex.analytics;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import android.util.DisplayMetrics;

import com.tornerex.THApplication;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.GeneralUtils;

import java.util.Map;

public class AnalyticsEvent {
    /**
     * Static cache filled on first need; its values, including user_id, reflect the moment it was
     * built and are never refreshed here.
     */
    private static transient Map<String,Object> defaultProperties;
    private final Map<String, Object> properties = new ArrayMap<>();

    public AnalyticsEvent(@NonNull final String name) {
        this(name, true);
    }

    public AnalyticsEvent(@NonNull final String name, final boolean addDefault) {
        if (addDefault) {
            addDefaultProperties();
        }

        setName(name);
    }

    private void addDefaultProperties() {
        if (defaultProperties == null)
        {
            defaultProperties = buildDefaultProperties();
        }

        properties.putAll(defaultProperties);
    }

    public void putBoolean(@NonNull final String k, final boolean v) {
        properties.put(k, v);
    }

    public void putLong(@NonNull final String k, final long v) {
        properties.put(k, v);
    }

    public void putString(@NonNull final String k, @NonNull final String v) {
        properties.put(k, v);
    }

    public void addProperties(final Map<String,Object> p) {
        properties.putAll(p);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this event; getProperties
     * returns the same map.
     */
    public Map<String,Object> getEventProperties() {
        return properties;
    }

    public void putObject(@NonNull final String k, @NonNull final Object v) {
        properties.put(k, v);
    }

    public void mergeProperties(@NonNull final Map<String,Object> properties) {
        this.properties.putAll(properties);
    }

    public Map<String,Object> getProperties() {
        return properties;
    }

    public void setName(String name) {
        this.putString("name", name);
    }

    public String getName() {
        // Throws NullPointerException if the name entry is null, for example after setName(null).
        return properties.get("name").toString();
    }

    @SuppressWarnings("MagicNumber")
    private Map<String,Object> buildDefaultProperties() {
        Context c = THApplication.getAppContext();
        final Map <String, Object> properties = new ArrayMap<>();
        properties.put("app", getAppName());
        properties.put("platform", "android");
        properties.put("os", Build.VERSION.RELEASE);
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("os_version", Build.VERSION.SDK_INT);
        properties.put("carrier", DeviceUtil.getCarrier());
        properties.put("device", DeviceUtil.isTablet() ? "tablet" : "phone");
        properties.put("app_version", String.valueOf(GeneralUtils.getVersionName(c)));
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        properties.put("screen_width", metrics.widthPixels);
        properties.put("screen_height", metrics.heightPixels);

        // user_id is added only if getCurrentUser() is non-null when the cache is first built;
        // events made later never gain it.
        if (UserManager.getCurrentUser() != null) {
            properties.put("user_id", UserManager.getCurrentUser().getId());
        }

        return properties;
    }

    private static String getAppName() {
        return "tornerex";
    }
}
