/*
 * Hosts EnterPromoCodeFragment in the content view of a plain activity and drives it by clicks.
 * One test applies a code the backend refuses and waits for an AlertDialog showing the promo-code
 * error text. The other dismisses the panel. OlderGeneration runs inside the Backend rule, so the
 * older REST client is built against the running backend before each test.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.fragments.EnterPromoCodeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The older promo code panel: a code the server refuses shows the error and keeps the panel. */
@RunWith(TornerexTestRunner.class)
public class OlderPromoCodeTest {
  private final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void wrongCodeShowsTheErrorAndKeepsThePanel() {
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    EnterPromoCodeFragment fragment = new EnterPromoCodeFragment();
    // commitNow creates the fragment's view right away, so getView is non-null on the next line.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    View view = fragment.getView();

    ((EditText) view.findViewById(R.id.enter_promo_code_text)).setText("NOSUCHCODE");
    view.findViewById(R.id.enter_promo_code_apply).performClick();

    String error = activity.getString(R.string.promo_code_error_copy);
    // The fragment keeps no handle to its error dialog, so the dialog is found among all dialogs
    // Robolectric recorded as shown and matched by its message text.
    Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
        && d.findViewById(android.R.id.message) != null
        && error.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    // The request list is the failure message, so a missed endpoint shows what was actually sent.
    assertTrue(backend.server.getStore().getRequests().toString(),
        backend.server.getStore().getRequests().contains("POST users/validate_promo_code"));
    // The parent is the content container; after the error it must stay visible and the fragment
    // must stay attached.
    assertEquals(View.VISIBLE, ((View) view.getParent()).getVisibility());
    assertTrue(fragment.isAdded());
  }

  @Test
  public void dismissRemovesThePanelAndHidesItsContainer() {
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    EnterPromoCodeFragment fragment = new EnterPromoCodeFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    View container = (View) fragment.getView().getParent();

    fragment.getView().findViewById(R.id.enter_promo_code_dismiss).performClick();
    // Idling the main looper runs the posted removal before the container and isAdded are checked.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(View.GONE, container.getVisibility());
    assertFalse(fragment.isAdded());
  }
}
