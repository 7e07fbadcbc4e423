/*
 * Checks two live auction jobs under Robolectric against the Backend rule's server:
 * SlotsViewModel's fetch of the universal slots for a filter and its launch parameters, and
 * DynamicPushDialog's loading and rendering of a push. Each test starts the real component, polls
 * with Backend.waitFor until the asynchronous work has reached the model or the views, then
 * asserts both what was produced and the request lines the server's store logged.
 */
package com.tornerex.features.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.models.slots.SlotFilter;
import com.tornerex.models.slots.UniversalSlots;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The live auction jobs, started as the slots screen starts them: its view model's fetch of the
 * backend's slots, and the push modal it shows for the push the app was opened from.
 */
@RunWith(TornerexTestRunner.class)
public class SlotsJobsTest {
  /**
   * JUnit builds a new test instance per test, so each test gets its own Backend, and with it its
   * own store of logged requests and records.
   */
  @Rule public Backend backend = new Backend();

  @Test
  public void theSlotsOfAFilterComeFromTheBackendWithThePushTheAppWasOpenedFrom() {
    SlotsViewModel model = new SlotsViewModel();
    // The map holds the launch parameters; they reach the request as launch_params[type]=deal,
    // which the log shows with its brackets percent-encoded.
    model.loadSlots(true, new SlotFilter("bags", "Bags"), Collections.singletonMap("type", "deal"));
    // The fetch completes off the calling thread; the UI model stays null until its result is
    // posted, so reading it earlier would throw.
    Backend.waitFor(() -> model.getUiModel().getValue() != null);

    UniversalSlots slots = model.getUiModel().getValue().getUniversalSlots();
    assertEquals(1, slots.getSlots().size());
    assertEquals(101, slots.getSlots().get(0).getLotId());
    assertEquals("AuctionSlot", slots.getSlots().get(0).getTemplate());
    assertEquals(1, slots.getPushInfo().getPushId());
    assertEquals("deal", slots.getPushInfo().getPushType());
    // Log entries are the method, path and query; this one needs the filter's id as category_ids
    // and the map's entry as launch_params%5Btype%5D=deal.
    assertTrue(backend.server.getStore().getRequests().stream().anyMatch(r ->
        r.startsWith("GET slots/universal.json?") && r.contains("category_ids=bags") && r.contains("launch_params%5Btype%5D=deal")));
  }

  @Test
  public void aPushModalShowsItsActionsAndItsPrimaryActionOpensTheLink() {
    AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The theme is set on the built activity so the dialog's views resolve the app's style
    // attributes when they inflate.
    screen.setTheme(R.style.AppTheme);
    // show adds the fragment under CLASS_NAME, the tag modal() looks up.
    DynamicPushDialog.builder().setPushId(1).setPushType("deal").show(screen.getSupportFragmentManager(), DynamicPushDialog.CLASS_NAME);
    // Three conditions, checked in order so none dereferences null: the fragment is added, its
    // Dialog exists, and layoutMain has turned visible, the point at which the push's title,
    // message and buttons are read.
    Backend.waitFor(() -> modal(screen) != null && modal(screen).getDialog() != null
        && modal(screen).getDialog().findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);

    Dialog dialog = modal(screen).getDialog();
    assertEquals("Deal of the day", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    assertEquals("The insulated water bottle is 25% off for the next 12 hours.",
        ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    LinearLayout buttons = dialog.findViewById(R.id.layoutButtons);
    assertEquals(2, buttons.getChildCount());
    assertEquals("See the deal", ((Button) buttons.getChildAt(0)).getText().toString());
    assertEquals("Not now", ((Button) buttons.getChildAt(1)).getText().toString());
    assertTrue(backend.server.getStore().getRequests().contains("GET pushes/1.json?push_type=deal"));

    // The first button is the primary action; clicking it starts an ACTION_VIEW intent for the
    // push's link and then dismisses the dialog, which removes the fragment so modal() returns
    // null.
    buttons.getChildAt(0).performClick();
    Intent link = Backend.nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("tornerex://lots/105", link.getDataString());
    Backend.waitFor(() -> modal(screen) == null);
  }

  /**
   * Looks the dialog up by its tag; null before show has added it and after dismissal has removed
   * it.
   */
  private static DynamicPushDialog modal(AppCompatActivity screen) {
    return (DynamicPushDialog) screen.getSupportFragmentManager().findFragmentByTag(DynamicPushDialog.CLASS_NAME);
  }
}
