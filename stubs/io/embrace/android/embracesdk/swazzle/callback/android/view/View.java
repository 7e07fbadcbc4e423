// Stand-in for the click hook Embrace's build plugin adds to click listeners, from an SDK no
// registry serves: the hook is accepted and nothing is recorded.
package io.embrace.android.embracesdk.swazzle.callback.android.view;

public final class View {
  private View() {}

  public static final class OnClickListener {
    private OnClickListener() {}

    public static void _preOnClick(android.view.View.OnClickListener listener, android.view.View view) {}
  }
}
