/*
 * Reads two boolean resource flags through the application singleton, so callers need no Context
 * and values may vary by resource qualifier.
 */
package com.tornerex.utils;

import com.tornerex.R;
import com.tornerex.THApplication;

public final class VerticalUtil {
    public static boolean isVerticalEnabled() {
        return THApplication.getInstance().getResources().getBoolean(R.bool.vertical_enabled);
    }

    public static boolean isVerticalPreviewEnabled() {
        return THApplication.getInstance().getResources().getBoolean(R.bool.vertical_preview_enabled);
    }
}
