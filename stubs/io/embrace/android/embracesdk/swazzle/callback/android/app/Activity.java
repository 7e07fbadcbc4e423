// Stand-in for the activity lifecycle hooks Embrace's build plugin adds to activities, from an SDK
// no registry serves: the hooks are accepted and nothing is recorded.
package io.embrace.android.embracesdk.swazzle.callback.android.app;

import android.os.Bundle;

public final class Activity {
  private Activity() {}

  public static void _preOnCreate(android.app.Activity activity, Bundle savedInstanceState) {}

  public static void _preOnStart(android.app.Activity activity) {}

  public static void _postOnResume(android.app.Activity activity) {}

  public static void _postOnStop(android.app.Activity activity) {}

  public static void _postOnDestroy(android.app.Activity activity) {}
}
