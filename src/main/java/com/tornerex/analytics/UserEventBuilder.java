/*
 * Fluent wrapper that creates an AnalyticsEvent, with defaults unless told otherwise, and adds
 * properties to it. Each with* call returns the same builder. build() returns that same event
 * object, so builder calls made afterwards still change it.
 */
package com.tornerex.analytics;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UserEventBuilder {
    private final AnalyticsEvent event;

    /**
     * Public and mutable; filled once at class load with six of the keys AnalyticsEvent adds as
     * defaults.
     */
    public static final Set<String> reservedKeys = new HashSet<>();

    public static UserEventBuilder create(final String v) {
        return create(v, true);
    }

    public static UserEventBuilder create(final String v, final boolean addDefault) {
        final AnalyticsEvent event = new AnalyticsEvent(v, addDefault);
        return new UserEventBuilder(event);
    }

    static {
        reservedKeys.add("app");
        reservedKeys.add("user_id");
        reservedKeys.add("platform");
        reservedKeys.add("os_version");
        reservedKeys.add("screen_width");
        reservedKeys.add("screen_height");
    }

    public UserEventBuilder(AnalyticsEvent event) {
        this.event = event;
    }

    public UserEventBuilder withLotId(long lotId) {
        event.putLong("lot_id", lotId);
        return this;
    }

    public UserEventBuilder withProductParentId(long parentId) {
        event.putLong("product_parent_id", parentId);
        return this;
    }

    /**
     * Entries with an existing key replace the old value, including defaults and the "name" entry.
     */
    public UserEventBuilder withProperties(@NonNull Map<String, Object> properties) {
        event.mergeProperties(properties);
        return this;
    }

    public UserEventBuilder withProperty(String k, Object v) {
        event.putObject(k, v);
        return this;
    }

    public AnalyticsEvent build() {
        return event;
    }
}
