// Stand-in for Google Pay's (Play services wallet) AutoResolveHelper, which no registry serves:
// would show the Google Pay sheet for a task and hand its result to the activity under
// requestCode. Plain: that sheet can't be shown here, so nothing comes back.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }
}
