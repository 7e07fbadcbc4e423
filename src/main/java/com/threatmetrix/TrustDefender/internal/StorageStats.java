/*
 * Reads filesystem block statistics for a path through reflection, so absent classes or methods
 * produce 0 instead of failing. The constructor builds one StatFs-style object per instance, and
 * each getter calls the long-returning method on it first, then the int one, returning 0 when
 * neither yields a value.
 */
package com.threatmetrix.TrustDefender.internal;

import java.lang.reflect.Method;

/**
 * This is used to hold reflection data for storage classes.
 */
class StorageStats extends Reflection {
    private static final String TAG = DebugLog.tagFor(StorageStats.class);

    /**
     * Resolved once when the class loads; it is null when the class cannot be found, and the
     * constructor checks for that.
     */
    private static final Class<?> statFsClass = findClass(LibraryClass.STAT_FS);

    private static final Method blockSizeMethod = findMethod(statFsClass, "getBlockSize");
    private static final Method blockSizeLongMethod = findMethod(statFsClass, "getBlockSizeLong");
    static final Method availableBlocksMethod = findMethod(statFsClass, "getAvailableBlocks");
    static final Method availableBlocksLongMethod = findMethod(statFsClass, "getAvailableBlocksLong");
    private static final Method blockCountMethod = findMethod(statFsClass, "getBlockCount");
    private static final Method blockCountLongMethod = findMethod(statFsClass, "getBlockCountLong");
    /**
     * Null when the class lookup failed; otherwise whatever createInstance returned for the given
     * path.
     */
    final Object statFs;

    public StorageStats(String path) {
        if (statFsClass == null) {
            statFs = null;
            return;
        }
        statFs = createInstance(statFsClass, new Class[]{String.class}, new Object[]{path});
    }

    // Prefers the long variant and falls back to the int one.
    public final long getBlockCount() {
        Number count;
        if (blockCountLongMethod != null) {
            // Tried first because a block count above Integer.MAX_VALUE only fits the long
            // variant.
            count = (Long) invoke(statFs, blockCountLongMethod);
            if (count != null) {
                return count.longValue();
            }
        }
        if (blockCountMethod != null) {
            count = (Integer) invoke(statFs, blockCountMethod);
            if (count != null) {
                // The int result is widened to long, so 1000 comes back as 1000.
                return count.intValue();
            }
        }
        // Reached only when both methods are missing or both calls returned null.
        return 0;
    }

    // Prefers the long variant and falls back to the int one.
    public final long getBlockSize() {
        Number size;
        if (blockSizeLongMethod != null) {
            size = (Long) invoke(statFs, blockSizeLongMethod);
            if (size != null) {
                return size.longValue();
            }
        }
        if (blockSizeMethod != null) {
            size = (Integer) invoke(statFs, blockSizeMethod);
            if (size != null) {
                return size.intValue();
            }
        }
        // Callers cannot tell a missing lookup from a real size of 0.
        return 0;
    }
}
