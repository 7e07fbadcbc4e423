/*
 * Runs the older dialog fragments in a Robolectric activity. Each test shows a dialog through the
 * support fragment manager, waits until its Dialog is showing, reads its texts through the text
 * helper and clicks one button. The after-hook removes the network-error dialog's retry handler
 * from RestServiceManager's static handler list, so no test leaves it behind for the next one.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.PaypalOnlyAlertDialog;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.services.rest.RestServiceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/** The older screens' dialogs: each shows its texts and its buttons act. */
@RunWith(TornerexTestRunner.class)
public class OlderDialogsTest {
  @Rule public final Backend backend = new Backend();

  /**
   * Field initializers run for each test instance JUnit creates, so every test gets its own
   * resumed activity and fragment manager.
   */
  private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
  private final FragmentManager fm = activity.getSupportFragmentManager();

  @Test
  public void networkErrorRetryWaitsForTheBackendThenCloses() {
    // show returns the fragment before its Dialog exists, so the wait below polls until getDialog
    // is non-null and showing before any view is looked up.
    AlertDialogFragment dialog = NetworkErrorDialogFragment.builder().show(fm);
    Backend.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
    // The reconnect layout is fetched before the click so its visibility can still be checked
    // after the retry hides it.
    View view = dialog.getDialog().findViewById(R.id.layout_reconnect);
    assertEquals(activity.getString(R.string.network_error_message), text(R.id.message, dialog));

    // Retry must hide the reconnect layout at once and remove the fragment only later, which is
    // why visibility is checked before waiting for isAdded to turn false.
    dialog.getDialog().findViewById(R.id.positive_btn).performClick();

    assertEquals(View.GONE, view.getVisibility());
    Backend.waitFor(() -> !dialog.isAdded());
  }

  @Test
  public void alertButtonsReachTheListenerAndClose() {
    // One flag per listener callback, in the order positive, negative, neutral.
    boolean[] clicked = new boolean[3];
    AlertDialogFragment dialog = AlertDialogFragment.builderWithText("Title", "Message")
        .setPositiveBtnText("Go").setNegativeButton(R.string.generic_cancel).show(fm, "alert");
    // The listener is set after show; it only has to be in place before the click.
    dialog.setListener(new AlertDialogFragment.AlertDialogListener() {
      @Override public void onPositiveClick() { clicked[0] = true; }
      @Override public void onNegativeClick() { clicked[1] = true; }
      @Override public void onNeutralClick() { clicked[2] = true; }
    });
    Backend.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
    assertEquals("Message", text(R.id.message, dialog));
    // Only positive and negative texts were set, so the neutral button must be hidden.
    assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.neutral_btn).getVisibility());

    dialog.getDialog().findViewById(R.id.positive_btn).performClick();

    assertTrue(clicked[0]);
    assertFalse(clicked[1] || clicked[2]);
    Backend.waitFor(() -> !dialog.isAdded());
  }

  @Test
  public void paypalOnlyShowsBothTotals() {
    // Built by hand rather than through the builder's show, because the two totals go in as extra
    // argument keys on top of the bundle the alert builder makes, whose message is null.
    PaypalOnlyAlertDialog dialog = new PaypalOnlyAlertDialog();
    Bundle args = AlertDialogFragment.builderWithText("PayPal only", null).buildArguments();
    args.putString("arg.total", "$12.00");
    args.putString("arg.calc.total", "$10.00 + $2.00");
    dialog.setArguments(args);

    dialog.show(fm, "paypal");

    Backend.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
    assertEquals("$12.00", text(R.id.txt_total, dialog));
    assertEquals("$10.00 + $2.00", text(R.id.txt_calc_total, dialog));
  }

  /**
   * Assumes the dialog is showing and the id names a TextView inside it; otherwise this throws.
   */
  private static String text(int id, AlertDialogFragment dialog) {
    return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
  }

  /** The retry's result handler stays registered process-wide: dropped so later tests don't reach it. */
  @After
  public void dropRetryHandlers() throws ReflectiveOperationException {
    // The private static handlers list is read by reflection; field.get(null) works only because
    // the field is static.
    Field field = RestServiceManager.class.getDeclaredField("handlers");
    field.setAccessible(true);
    List<?> handlers = (List<?>) field.get(null);
    synchronized (handlers) {
      // Matching on the class name also removes nested or anonymous handler classes declared
      // inside NetworkErrorDialogFragment, because their names contain it.
      handlers.removeIf(h -> h.getClass().getName().contains("NetworkErrorDialogFragment"));
    }
  }
}
