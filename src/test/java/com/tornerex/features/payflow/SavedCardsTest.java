/*
 * Drives the saved-cards screen through an ActivityController, so pausing and resuming stand for
 * leaving and returning, and reads the backend's request log to see when a DELETE is sent. Each
 * test opens the screen with one Visa card on file, removes it with the row's cancel_delete_button
 * and counts the DELETE requests that follow. cards() waits until the list shows the expected
 * count before any row is touched.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * The saved cards: listed with their brand's art; a removed card comes back with Undo, and the
 * removal reaches the backend when the screen is left.
 */
@RunWith(TornerexTestRunner.class)
public class SavedCardsTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void aRemovedCardComesBackWithUndoAndIsDeletedWhenTheScreenIsLeft() {
    ActivityController<ManageCreditCardsActivity> controller = open();
    ManageCreditCardsActivity screen = controller.get();
    RecyclerView cards = cards(screen, 1);
    assertEquals("Visa ending in 1111", Payflow.text(cards.getChildAt(0), R.id.card_description));
    // The icon must have been inflated from card_visa; Robolectric's drawable shadow records the
    // resource id it was created from.
    assertEquals(R.drawable.card_visa, shadowOf(((ImageView) cards.getChildAt(0).findViewById(R.id.card_type_icon)).getDrawable()).getCreatedFromResId());

    Payflow.tap(cards.getChildAt(0).findViewById(R.id.cancel_delete_button));
    cards(screen, 0);
    // The snackbar's action view, found by the material library's id, is the Undo that restores
    // the card.
    Payflow.tap(screen.findViewById(com.google.android.material.R.id.snackbar_action));
    cards(screen, 1);
    // A pause and resume after Undo must send nothing, which the settle and the assertion below
    // check.
    controller.pause().resume();
    Payflow.settle();
    assertFalse(backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("DELETE payment_methods")));

    Payflow.tap(cards(screen, 1).getChildAt(0).findViewById(R.id.cancel_delete_button));
    controller.pause();

    Backend.waitFor(() -> backend.server.getStore().getRecords("payment_methods").isEmpty());
    // The request is checked by its exact path, which names the card's token.
    assertTrue(backend.server.getStore().getRequests().contains("DELETE payment_methods/pm-demo-visa.json"));
  }

  @Test
  public void aSecondTapOnARemovedCardIsIgnored() {
    ActivityController<ManageCreditCardsActivity> controller = open();
    ManageCreditCardsActivity screen = controller.get();
    View remove = cards(screen, 1).getChildAt(0).findViewById(R.id.cancel_delete_button);

    Payflow.tap(remove);
    cards(screen, 0);
    // The same row view is tapped again after it has left the list; the result must still be one
    // DELETE.
    Payflow.tap(remove);
    controller.pause();

    Backend.waitFor(() -> backend.server.getStore().getRecords("payment_methods").isEmpty());
    assertEquals(1, deletes());
  }

  @Test
  public void aRemovedCardIsDeletedOnceThoughTheScreenIsPausedAgain() {
    ActivityController<ManageCreditCardsActivity> controller = open();
    ManageCreditCardsActivity screen = controller.get();
    Payflow.tap(cards(screen, 1).getChildAt(0).findViewById(R.id.cancel_delete_button));
    controller.pause();
    Backend.waitFor(() -> backend.server.getStore().getRecords("payment_methods").isEmpty());

    controller.resume();
    Payflow.settle();
    controller.pause();
    // The counter lives in an array because the lambda can only capture effectively final locals.
    int[] rounds = {0};
    // Waits for a second DELETE or gives up: rounds[0]++ >= 50 is false while the counter reads 0
    // to 49 and true when it reads 50, so the 51st poll ends the wait.
    Backend.waitFor(() -> deletes() > 1 || rounds[0]++ >= 50);

    assertEquals(1, deletes());
  }

  private static ActivityController<ManageCreditCardsActivity> open() {
    Payflow.signIn();
    return Payflow.openController(ManageCreditCardsActivity.class,
        ManageCreditCardsActivity.createIntent(Payflow.host(), false));
  }

  private long deletes() {
    return backend.server.getStore().getRequests().stream().filter(r -> r.startsWith("DELETE payment_methods")).count();
  }

  private static RecyclerView cards(ManageCreditCardsActivity screen, int count) {
    RecyclerView[] list = new RecyclerView[1];
    // Both counts must match, because the adapter can hold the new count before layout has made
    // the child views that callers read with getChildAt. The array carries the found view out of
    // the lambda.
    Backend.waitFor(() -> (list[0] = screen.findViewById(R.id.recycler_view)) != null
        && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count && list[0].getChildCount() == count);
    return list[0];
  }
}
