/*
 * Opens the older NavigationActivity through its intent builders and checks which fragment fills
 * R.id.content, which bottom radio button is checked, the requested orientation, and the intent
 * the reminder dialog's button starts. openHome signs in and loads the assets before it builds the
 * activity. The dialog test instead signs in only and hosts the dialog in a bare
 * AppCompatActivity, so the dialog is checked on its own.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.fragments.SlotsFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ReminderDialogFragment;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The older home (activities.NavigationActivity), started by its intents with a signed-in user and
 * the assets loaded as the older splash loads them: auctions first, its tabs switch to the catalog
 * list and the reminders; the reminder dialog shows its lot and its button opens the auctions on it.
 */
@RunWith(TornerexTestRunner.class)
public class NavigationHomeTest {
  /**
   * RuleChain puts Backend outside OlderGeneration, so the backend is up before that rule's setup
   * runs.
   */
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  private final Application app = RuntimeEnvironment.getApplication();

  private NavigationActivity openHome(Intent intent) {
    OlderGeneration.signIn(backend, "demo@shop.example");
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
  }

  private static Fragment shown(NavigationActivity home) {
    // The fragment currently in the content container; null until one is added.
    return home.getSupportFragmentManager().findFragmentById(R.id.content);
  }

  @Test
  public void theTabsSwitchFromTheCatalogsToTheReminders() {
    NavigationActivity home = openHome(NavigationActivity.createCatalogListIntent(app, null, null));
    // The content fragment is swapped after setup returns, so the test waits for it before
    // checking the radio button.
    Backend.waitFor(() -> shown(home) instanceof GroupedCatalogListFragment);
    assertTrue(((RadioButton) home.findViewById(R.id.rbCatalogs)).isChecked());

    // Clicking the radio button is what the user's tap does; the test then expects the content
    // fragment to be replaced.
    home.findViewById(R.id.rbReminders).performClick();

    Backend.waitFor(() -> shown(home) instanceof LotsReminderGridFragment);
    assertTrue(((RadioButton) home.findViewById(R.id.rbReminders)).isChecked());
  }

  /** The sold-lot push's intent names no page: the home opens at the auctions, kept upright. */
  @Test
  public void theSoldLotPushIntentOpensTheAuctionsInPortrait() {
    NavigationActivity home = openHome(NavigationActivity.createSoldLotPushIntent(app, true));

    Backend.waitFor(() -> shown(home) instanceof SlotsFragment);
    // The orientation is read from the activity's request, which the sold-lot push intent must set
    // to portrait.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
  }

  @Test
  public void theReminderDialogShowsItsLotAndItsButtonOpensTheAuctionsOnIt() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    Lot lot = TornerexRestApi.instance.getLot("101", "reminder");
    // The plain activity only supplies a fragment manager to host the dialog.
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    AlertDialogFragment dialog = ReminderDialogFragment.builderWithArgs("Reminder", "Your lot is up next")
        .setLot(lot).setPositiveBtnText("Go").show(activity.getSupportFragmentManager(), "reminder");
    // The dialog shows asynchronously after show(), so the test polls until it is showing before
    // reading its views.
    Backend.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
    assertEquals("Canvas Weekender Bag",
        ((TextView) dialog.getDialog().findViewById(R.id.txt_lot_name)).getText().toString());

    dialog.getDialog().findViewById(R.id.positive_btn).performClick();

    // The button starts NavigationActivity in Auctions mode, with the lot id stored as lot_id
    // inside the extra bundle.
    Intent started = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(NavigationActivity.NavigationMode.Auctions, started.getSerializableExtra("mode"));
    Bundle extra = started.getBundleExtra("extra");
    assertEquals("101", extra.getString("lot_id"));
  }
}
