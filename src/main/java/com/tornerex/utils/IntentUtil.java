/*
 * Turns an intent into a chooser limited to other apps. It resolves the intent's handlers, drops
 * those in this app's package, and builds one targeted copy per remaining handler.
 */
package com.tornerex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    /**
     * Builds a chooser for the given intent that leaves out this app's own activities.
     * Returns the original intent if no other app can handle it.
     */

    public static final Intent createExternalChooser(final Context context, final Intent intent) {

        final PackageManager pm = context.getPackageManager();
        final List<Intent> targets = new ArrayList<>();

        for (final ResolveInfo resolveInfo : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            final String packageName = resolveInfo.activityInfo.packageName;

            if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                // Each copy carries only the action, the data and the target package, so extras,
                // type, categories and flags of the original are not passed on.
                final Intent targetedIntent = new Intent(intent.getAction());
                targetedIntent.setData(intent.getData());
                targetedIntent.setPackage(packageName);

                targets.add(targetedIntent);
            }
        }

        if (!targets.isEmpty()) {
            // The first target becomes the chooser's main intent and the rest are offered as
            // initial intents; with three external handlers, one is wrapped and two go in the
            // extra.
            final Intent chooser = Intent.createChooser(targets.remove(0), null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));

            return chooser;
        } else {
            return intent;
        }
    }

}
