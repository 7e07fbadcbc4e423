/*
 * Exercises LotCardController against the Backend. Each test signs the seed user in and builds a
 * controller on a fresh activity with a result handler. It then drives toggleAlert, onLotClick or
 * onBuyNowClick on a recording Card and checks the states switched on the card, along with what
 * the backend stored or was asked. Backend is the outer rule of the chain, so it is set up before
 * OlderGeneration empties the singletons and builds the REST client again.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.controls.LotCardController;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.SharedPreferencesUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The older lot cards' controller: alerts through the older REST client, buy now through RestService. */
@RunWith(TornerexTestRunner.class)
public class OlderLotCardTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  /** A card as the controller sees it: the states it is switched to. */
  static class Card implements ILotCardView {
    final String lotId;
    /**
     * Boxed so that null means the controller never switched that state; tests set a field back to
     * null to wait for a fresh switch.
     */
    Boolean buyNowEnabled, reminderEnabled, lotEnabled;

    Card(String lotId) {
      this.lotId = lotId;
    }

    @Override public void setLot(Lot lot) {}
    @Override public String getLotId() { return lotId; }
    @Override public void setLotCardOnClickListener(LotCardOnClickListener listener) {}
    @Override public void setBuyNowButtonEnabled(boolean enabled) { buyNowEnabled = enabled; }
    @Override public void setReminderButtonEnabled(boolean enabled) { reminderEnabled = enabled; }
    @Override public void setLotEnabled(boolean enabled) { lotEnabled = enabled; }
    @Override public ImageView getLotImageView() { return null; }
  }

  /**
   * Keyed by action name, with errors under "error " plus the action, so a test can wait for one
   * action's outcome; a repeated action overwrites its earlier entry.
   */
  private final Map<String, Parcelable> results = new HashMap<>();
  private final RestServiceManager.ServiceResponseHandler handler = new RestServiceManager.ServiceResponseHandler() {
    @Override
    public void onServiceResponseSuccess(UUID requestId, String action, Parcelable response) {
      results.put(action, response);
    }

    @Override
    public void onServiceResponseError(UUID requestId, String action, Parcelable response) {
      results.put("error " + action, response);
    }
  };

  /**
   * Signing in first makes the seed user the stored user before the controller sends anything.
   */
  private LotCardController controller() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    return new LotCardController(activity, handler);
  }

  @Test
  public void aCardsReminderIsSetThenRemovedOnTheBackend() {
    LotCardController controller = controller();
    Lot lot = TornerexRestApi.instance.getLot("101", "slots");
    Card card = new Card("101");
    Map<String, String> extras = new HashMap<>();
    extras.put("alert[source]", "storefront-lots");
    extras.put("alert[view]", "storefront-lots");
    // The alert's lot_id is taken from the fetched lot, so it matches the card's id.
    extras.put("alert[lot_id]", lot.getId());

    controller.toggleAlert(card, lot, "storefront", extras);
    // toggleAlert finishes asynchronously; the reminder button being re-enabled at the end is the
    // signal waited on.
    Backend.waitFor(() -> Boolean.TRUE.equals(card.reminderEnabled));

    // The Lot passed in is updated in place, so hasAlert and the count are read from it, and a
    // second getLot confirms the backend's side.
    assertTrue(lot.hasAlert());
    assertEquals(38, lot.getAlertsCount());
    assertEquals(Boolean.TRUE, card.lotEnabled);
    assertTrue(TornerexRestApi.instance.getLot("101", "slots").hasAlert());

    // Reset so the next wait sees the second toggle's re-enable and not the first one's.
    card.reminderEnabled = null;
    // The same lot, now with hasAlert true, makes this toggle remove the alert, as the DELETE
    // request shows.
    controller.toggleAlert(card, lot, "storefront", extras);
    Backend.waitFor(() -> Boolean.TRUE.equals(card.reminderEnabled));

    assertFalse(lot.hasAlert());
    assertEquals(Boolean.FALSE, card.lotEnabled);
    assertFalse(TornerexRestApi.instance.getLot("101", "slots").hasAlert());
    assertTrue(backend.server.getStore().getRequests().contains("DELETE alerts/101.json"));
  }

  @Test
  public void aTappedCardsReminderIsSetOnItsLot() {
    LotCardController controller = controller();
    Lot lot = TornerexRestApi.instance.getLot("103", "slots");
    Card card = new Card("103");

    // A tap on the lot itself, not on the reminder button, also sets the alert.
    controller.onLotClick(card, lot);
    Backend.waitFor(() -> Boolean.TRUE.equals(card.reminderEnabled));

    assertTrue(lot.hasAlert());
    assertTrue(TornerexRestApi.instance.getLot("103", "slots").hasAlert());
  }

  @Test
  public void buyNowOnACardBringsTheLotsInvoiceToTheScreen() {
    LotCardController controller = controller();
    // Buy now answers through RestServiceManager rather than through the controller, so a handler
    // is registered there for this test and removed at its end.
    new RestServiceManager(controller.getActivity()).addResponseHandler(handler);
    Lot lot = TornerexRestApi.instance.getLot("102", "slots");
    Card card = new Card("102");

    controller.onBuyNowClick(card, lot);
    Backend.waitFor(() -> results.containsKey("post_buy_now"));

    // The post_buy_now result parcel is an Invoice whose lot id must be 102.
    assertEquals(102L, (long) ((Invoice) results.get("post_buy_now")).getLotId());
    // While the invoice is pending, buy now leaves the card's button disabled and a progress
    // dialog under its tag.
    assertEquals(Boolean.FALSE, card.buyNowEnabled);
    assertNotNull(((AppCompatActivity) controller.getActivity()).getSupportFragmentManager()
        .findFragmentByTag(ProgressDialogFragment.TAG));
    new RestServiceManager(controller.getActivity()).removeResponseHandler(handler);
  }

  @Test
  public void whileActionsAreBlockedACardReachesNothing() {
    LotCardController controller = controller();
    Lot lot = TornerexRestApi.instance.getLot("101", "slots");
    Card card = new Card("101");
    // commit rather than apply, so the flag is written before the controller reads it.
    SharedPreferencesUtil.INSTANCE.getPreferences().edit().putBoolean("action_blocked", true).commit();
    // Counting the requests before the clicks lets the test show that no request was added.
    int before = backend.server.getStore().getRequests().size();

    controller.onLotClick(card, lot);
    controller.onBuyNowClick(card, lot);
    Backend.waitFor(() -> true);

    assertEquals(before, backend.server.getStore().getRequests().size());
    // Null rather than false shows the controller never touched the card's buttons.
    assertEquals(null, card.buyNowEnabled);
    assertEquals(null, card.reminderEnabled);
  }
}
