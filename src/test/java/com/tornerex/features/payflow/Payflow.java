package com.tornerex.features.payflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.tornerex.Backend;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.services.rest.RestServiceManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The payment jobs' common steps: the seed's demo user, the app's invoices, taps and typing. */
final class Payflow {
  static final String DEMO = "1001";
  static final String DEMO_SECRET = "demo-secret-0001";

  private Payflow() {
  }

  /** The demo user signed in, as sign-in leaves them stored. */
  static void signIn() {
    User user = new User();
    user.setId(DEMO);
    user.setName("Dana Demo");
    user.setEmail("demo@shop.example");
    user.setCountry("US");
    user.setSecret(DEMO_SECRET);
    UserManager.storeUser(user, true);
  }

  /** The signed-in user's unpaid invoices, loaded the way the app loads them. */
  static void loadInvoices(int expected) {
    new RestServiceManager(RuntimeEnvironment.getApplication()).getInvoices();
    Backend.waitFor(() -> InvoiceCache.getInstance().size() == expected);
  }

  /** A screen of the app that starts the flow (its kind doesn't matter to PaymentsUtil). */
  static Activity host() {
    return Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /** The intent the host started last (for a result or not). */
  static Intent startedBy(Activity host) {
    ShadowActivity shadow = shadowOf(host);
    ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
    Intent started = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
    if (forResult != null) {
      // the app's list of started activities has it too
      shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    return started;
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    return openController(type, intent).get();
  }

  static <T extends Activity> ActivityController<T> openController(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    settle();
    return controller;
  }

  static void tap(View view) {
    view.performClick();
    settle();
  }

  /** Runs what the main looper and the started services have queued, a few rounds. */
  static void settle() {
    int[] rounds = {0};
    Backend.waitFor(() -> rounds[0]++ >= 3);
  }

  static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The dialog fragment shown under tag, once it is. */
  static DialogFragment dialog(FragmentActivity activity, String tag) {
    DialogFragment[] found = new DialogFragment[1];
    Backend.waitFor(() -> (found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
        && found[0].getDialog() != null);
    return found[0];
  }
}
