/*
 * Helpers for positioning child views and converting sizes using the application's resources.
 * layoutView and layoutMeasured size the child from its measured dimensions and all end in
 * layoutWithLogging, which can log layout problems before calling View.layout. The child must
 * already have been measured, or its measured width and height are used as whatever they currently
 * are. getResourceName supplies readable id names for those log lines.
 */
package com.tornerex.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.tornerex.THApplication;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class ViewUtils {
    private static final AtomicInteger idSequence = new AtomicInteger(1);
    private static int lastGeneratedId;

    public static float dpToPx(float dp) {
        // Scales by the display density and returns an unrounded float; for example, 16 dp on a
        // density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, THApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static void layoutView(View child, int x, int y) {
        // Passing no parent and false skips all diagnostics and just places the child.
        layoutMeasured(null, child, x, y, false);
    }

    public static void layoutMeasured(View parent, View child, int x, int y, boolean checkWarnings) {
        // Right and bottom come from the measured size; x = 10 with a measured width of 100 gives
        // left 10, right 110.
        layoutWithLogging(parent, child, x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight(), checkWarnings);
    }

    public static void layoutWithLogging(View parent, View child, int left, int top, int right, int bottom, boolean checkWarnings) {
        // The message is only built when requested, so the normal path does no string or resource
        // work.
        if (checkWarnings) {
            StringBuilder s = new StringBuilder("VIEW LAYOUT ::");

            String idName = getResourceName(child);
            if(!TextUtils.isEmpty(idName)) {
                s.append(" id: ");
                s.append(idName);
                s.append(",");
            }
            s.append(" ");
            if (parent != null) {
                s.append(" :: parent");
                String parentName = getResourceName(parent);
                if(!TextUtils.isEmpty(parentName)) {
                    s.append(": ");
                    s.append(parentName);
                    s.append(", ");
                }
                s.append(" :: ");
            }
            // common issues
            if (left > right) {
                s.append(" ** ");
                s.append("right is to the left of left (");
                // The appended difference is negative; left 50 and right 30 log "(-20)".
                s.append(right - left);
                s.append(")");
            }
            if (top > bottom) {
                s.append(" ** ");
                s.append("top is below bottom (");
                s.append(bottom - top);
                s.append(")");
            }
            if (left == right) {
                s.append(" ** ");
                s.append("0 width layout");
            }
            if (top == bottom) {
                s.append(" ** ");
                s.append("0 height layout");
            }
            if (left < 0) {
                s.append(" ** ");
                s.append("off screen to left");
            }
            if (top < 0) {
                s.append(" ** ");
                s.append("off screen to top");
            }
            // These edge checks need a parent and compare against its measured size, so
            // coordinates are treated as relative to the parent.
            if (parent != null && right > parent.getMeasuredWidth()) {
                s.append(" ** ");
                s.append("off screen to right");
            }
            if (parent != null && bottom > parent.getMeasuredHeight()) {
                s.append(" ** ");
                s.append("off screen to bottom");
            }

            Timber.i(s.toString());
        }

        // The child is laid out whatever the checks found; the log is informational only.
        child.layout(left, top, right, bottom);
    }

    public static String getResourceName(View view) {
        String idName = null;
        // Ids 0 and NO_ID (-1) have no resource entry, so they are skipped. A lookup that fails
        // returns null instead of throwing, which keeps logging from breaking layout.
        if(view.getId() != 0 && view.getId() != View.NO_ID ) {

            try {
                Resources res = view.getContext().getResources();
                idName = res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                idName = null;
            }
        }
        return idName;
    }

    /**
     * The older views' name for setting a view's background.
     */
    public static void setBackgroundCompat(View view, android.graphics.drawable.Drawable background) {
        // Delegates directly to View.setBackground.
        view.setBackground(background);
    }
}
