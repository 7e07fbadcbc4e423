/*
 * Checks a value kept in a keyed store against an expected string. The constructor caches the
 * stored value, or writes the expected value in when the store is empty. matches rereads the store
 * if the cache is still empty, then compares case-insensitively, accepting the fallback when
 * allowed.
 */
package com.threatmetrix.TrustDefender.internal;

class ValueMatcher {
    private static final String LOG_TAG = DebugLog.tagFor(ValueMatcher.class);
    private final String namespace;
    private final String key;
    private final String expected;
    private final String fallback;
    private final boolean allowFallback;
    private String stored = null;

    
    ValueMatcher(SourceDirs.SourceDirOption storage, String namespace, String key, String expected, String fallback, boolean allowFallback) {
        this.namespace = namespace;
        this.key = key;
        this.expected = expected;
        this.fallback = fallback;
        this.allowFallback = allowFallback;
        final String current = ValueStore.readValue(storage, namespace, key);
        if (FileUtils.isEmpty(current)) {
            if (FileUtils.isNotEmpty(expected)) {
                // Seed the stored value with the expected...
                ValueStore.writeValue(storage, namespace, key, expected);
                stored = expected;
            }
        } else {
            stored = current;
        }
    }

    
    final boolean matches(SourceDirs.SourceDirOption storage) {
        // Rereading here picks up a value written after construction.
        if (FileUtils.isEmpty(stored)) {
            stored = ValueStore.readValue(storage, namespace, key);
        }

        // With no expected value, any non-empty stored value, or a non-empty fallback when
        // allowed, counts as a match.
        if (FileUtils.isEmpty(expected)) {
            // We want *something*...
            if ((FileUtils.isNotEmpty(fallback) && allowFallback) || FileUtils.isNotEmpty(stored)) {
                return true;
            }

        } else {
            // There's an expected
            if ((expected.equalsIgnoreCase(fallback) && allowFallback) || expected.equalsIgnoreCase(stored)) {
                return true;
            }
        }

        return false;
    }
}
