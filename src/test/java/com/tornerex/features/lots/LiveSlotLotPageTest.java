/*
 * Opens the lot page for the first auction slot in the universal slots answer, building its intent
 * with LotActivity.createSlotIntent, and checks the bid flow. openLiveSlot fetches the slots
 * synchronously through TornerexAPI.service, picks the slot and waits for the lot title before
 * returning, and close tears the activity down after each test. Bidding takes two taps: the first
 * only changes the button to ask for confirmation and sends nothing, and the second shows progress
 * and records one bid with user id 1001.
 */
package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.api.TornerexAPI;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.UniversalSlots;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A live auction's lot page, as the live auction feed opens it (LotActivity.createSlotIntent with
 * the slot from slots/universal.json): the bid box instead of the buy now box.
 */
@RunWith(TornerexTestRunner.class)
public class LiveSlotLotPageTest {
  @Rule public Backend backend = new Backend();

  /**
   * Kept so that close can pause, stop and destroy the activity.
   */
  private ActivityController<LotActivity> controller;

  @Before
  public void signIn() {
    LotScreens.signIn(false);
  }

  @After
  public void close() {
    if (controller != null) {
      // Stays null when openLiveSlot stopped before building the activity.
      controller.pause().stop().destroy();
    }
  }

  private LotActivity openLiveSlot() throws IOException {
    // execute runs the call on this thread, and body is the parsed answer.
    UniversalSlots universal = TornerexAPI.service.getUniversalSlots(null, null, new HashMap<>()).execute().body();
    AuctionSlot slot = null;
    // Keeps the first AuctionSlot; the null check skips any later ones.
    for (LotSlot candidate : universal.getSlots()) {
      if (slot == null && candidate instanceof AuctionSlot) {
        slot = (AuctionSlot) candidate;
      }
    }
    slot.init();
    Intent intent = LotActivity.createSlotIntent(RuntimeEnvironment.getApplication(), universal.getChannel(),
        slot.getLotId(), slot, universal.getOverrideGroups(), universal.getParameterKey(), "auction_slot",
        new HashMap<>());
    controller = Robolectric.buildActivity(LotActivity.class, intent).setup();
    LotActivity activity = controller.get();
    // A non-empty title shows that the lot has loaded.
    Backend.waitFor(() -> LotScreens.text(activity, R.id.lot_details_lot_title).length() > 0);
    return activity;
  }

  @Test
  public void showsTheBidBoxAndBids() throws IOException {
    LotActivity activity = openLiveSlot();

    assertEquals(View.VISIBLE, activity.findViewById(R.id.lot_details_slot).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.lot_details).getVisibility());
    Button bid = activity.findViewById(R.id.lot_details_bid_btn);
    assertTrue(bid.getText().toString(), bid.getText().toString().startsWith("BID\n$"));
    // Keeps the price after the label, so the confirm text can be checked against the same amount.
    String amount = bid.getText().toString().substring("BID\n".length());

    bid.performClick();
    assertEquals("TAP TO CONFIRM\n" + amount, bid.getText().toString());
    // Nothing is stored after the first tap.
    assertTrue(backend.server.getStore().getRecords("bids").isEmpty());

    bid.performClick();
    // Progress shows right after the second tap, before the bid reaches the server.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.lot_details_progress).getVisibility());
    Backend.waitFor(() -> !backend.server.getStore().getRecords("bids").isEmpty());
    List<JsonObject> bids = backend.server.getStore().getRecords("bids");
    assertEquals(1, bids.size());
    assertEquals("1001", bids.get(0).get("user_id").getAsString());
  }
}
