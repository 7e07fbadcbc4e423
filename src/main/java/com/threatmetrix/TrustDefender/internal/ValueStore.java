/*
 * Stores strings in private SharedPreferences named by namespace, through a SourceDirOption's
 * context; its packageName goes unused.
 */
package com.threatmetrix.TrustDefender.internal;

import android.content.Context;

// Values kept between runs: one SharedPreferences file per namespace.
final class ValueStore {
    private ValueStore() {}

    static String readValue(SourceDirs.SourceDirOption storage, String namespace, String key) {
        // Gives null for a key never written.
        return storage.context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getString(key, null);
    }

    static void writeValue(SourceDirs.SourceDirOption storage, String namespace, String key, String value) {
        // apply() updates memory at once and writes to disk later.
        storage.context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
