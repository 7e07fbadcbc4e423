/*
 * Checks the slot models and views against slot data built by the Slots helper. liveSlot parses
 * the universal payload, takes one auction slot, initialises it and applies the override groups.
 * Each test then feeds slot messages through updateWithSlot, or binds a slot to an inflated row
 * view. A message counts as newer by its sequence field, so tests that edit a message also raise
 * it. The last test drives the PubNub binder through reflection and collects the LotSlot events it
 * posts on the EventBus.
 */
package com.tornerex.features.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.pubnub.PubNubServiceBinder;
import com.tornerex.features.slots.widget.AuctionSlotView;
import com.tornerex.features.slots.widget.UpcomingSlotView;
import com.tornerex.managers.TranslationManager;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.UniversalSlots;
import com.tornerex.models.slots.UpcomingSlot;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rules the live slots rest on: how a slot message updates a slot, the countdowns, and what a
 * bid button shows for its state.
 */
@RunWith(TornerexTestRunner.class)
public class SlotRulesTest {
  @Rule public Backend backend = new Backend();

  /**
   * Override groups for the demo user: "all" plus the user's own group. The other user is given
   * only "all", so user-specific overrides do not match for them.
   */
  private static final List<String> DEMO_GROUPS = Arrays.asList("all", "user-1001");

  /**
   * init runs before the overrides are applied. The index picks a slot from the parsed list, and
   * the cast fails if that slot is not an auction.
   */
  private AuctionSlot liveSlot(JsonObject universal, int index) {
    UniversalSlots slots = Slots.parse(universal);
    AuctionSlot slot = (AuctionSlot) slots.getSlots().get(index);
    slot.init();
    slot.applyOverrides(slots.getOverrideGroups());
    return slot;
  }

  @Test
  public void aNewerSlotMessageUpdatesThePriceAndAnOlderOneIsIgnored() {
    AuctionSlot slot = liveSlot(Slots.universal(backend, Slots.DEMO_SECRET), 0);
    String before = slot.getBidButton().getBidPrice();
    // Read before the rival bid, so it carries the lower sequence and serves as the stale message.
    JsonObject older = Slots.slotOf(backend, Slots.DEMO_SECRET, slot.getLotId());

    // Sam bids the amount the button offers, which raises the price and the slot's sequence.
    Slots.bid(backend, Slots.SAM_SECRET, slot.getLotId(), slot.getBidButton().getAmount());
    JsonObject newer = Slots.slotOf(backend, Slots.DEMO_SECRET, slot.getLotId());

    // updateWithSlot returns whether it applied the message; the older one returns false and
    // leaves the price as it was.
    assertTrue(slot.updateWithSlot(Slots.read(newer), DEMO_GROUPS));
    String after = slot.getBidButton().getBidPrice();
    assertNotEquals(before, after);
    assertTrue(slot.getBidButton().getText().endsWith(after));
    // The high-bidder text begins with the bidder's first name.
    assertEquals("Sam", slot.getHighBidder().getText().split(" ")[0]);

    assertFalse(slot.updateWithSlot(Slots.read(older), DEMO_GROUPS));
    assertEquals(after, slot.getBidButton().getBidPrice());
  }

  @Test
  public void theBiddersOwnOverrideShowsWinningAndAWonOverrideMarksTheWin() {
    AuctionSlot slot = liveSlot(Slots.universal(backend, Slots.DEMO_SECRET), 0);
    Slots.bid(backend, Slots.DEMO_SECRET, slot.getLotId(), slot.getBidButton().getAmount());

    JsonObject message = Slots.slotOf(backend, Slots.DEMO_SECRET, slot.getLotId());
    // The message's overrides include one for the demo user's group, which is in DEMO_GROUPS; that
    // turns the button to "winning".
    slot.updateWithSlot(Slots.read(message), DEMO_GROUPS);
    assertEquals("winning", slot.getBidButton().getState());
    assertFalse(slot.isWin());

    JsonArray overrides = message.getAsJsonArray("overrides");
    // Marks the first override as won and raises the sequence by one, so the edited message is not
    // dropped as stale.
    overrides.get(0).getAsJsonObject().addProperty("state", "won");
    message.addProperty("sequence", message.get("sequence").getAsLong() + 1);
    slot.updateWithSlot(Slots.read(message), DEMO_GROUPS);
    assertTrue(slot.isWin());

    AuctionSlot someoneElse = liveSlot(Slots.universal(backend, Slots.SAM_SECRET), 0);
    // With only "all" given, the won override does not match, so this slot stays enabled and not
    // won.
    someoneElse.updateWithSlot(Slots.read(message), Collections.singletonList("all"));
    assertFalse(someoneElse.isWin());
    assertEquals("enabled", someoneElse.getBidButton().getState());
  }

  @Test
  public void aConfirmingButtonKeepsItsStateForTheSameAmountAndShowsTheOutbidOverlayWhenTheAmountRises() {
    AuctionSlot slot = liveSlot(Slots.universal(backend, Slots.DEMO_SECRET), 1);
    slot.getBidButton().setState("confirm");
    JsonObject same = Slots.slotOf(backend, Slots.DEMO_SECRET, slot.getLotId());
    // Same amount but a higher sequence: the message is applied, yet the confirming state stays
    // and no expiry is set.
    same.addProperty("sequence", same.get("sequence").getAsLong() + 1);

    slot.updateWithSlot(Slots.read(same), DEMO_GROUPS);
    assertEquals("confirm", slot.getBidButton().getState());
    assertEquals(0, slot.getBidButton().getExpiresInSeconds());

    // A rival bid raises the amount; the confirming button then gets a 2-second expiry, and the
    // bound view shows the outbid overlay.
    Slots.bid(backend, Slots.SAM_SECRET, slot.getLotId(), slot.getBidButton().getAmount());
    slot.updateWithSlot(Slots.read(Slots.slotOf(backend, Slots.DEMO_SECRET, slot.getLotId())), DEMO_GROUPS);
    assertEquals(2, slot.getBidButton().getExpiresInSeconds());

    AuctionSlotView view = auctionView();
    view.bind(slot, null, false, null);
    TextView overlay = view.findViewById(R.id.auctionOutbidOverlay);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals("You've been outbid!", overlay.getText().toString());
  }

  @Test
  public void theBidButtonShowsItsStateTextAndPriceAndTakesTapsOnlyWhenItCan() {
    AuctionSlot slot = liveSlot(Slots.universal(backend, Slots.SAM_SECRET), 0);
    AuctionSlotView view = auctionView();
    Button button = view.findViewById(R.id.auctionBidButton);
    String price = slot.getBidButton().getBidPrice();

    slot.getBidButton().setState("enabled");
    view.bind(slot, null, false, null);
    // The button text is the state's label, a newline, then the price; the price stays the same
    // across the states.
    assertEquals("BID\n" + price, button.getText().toString());
    assertTrue(button.isEnabled());

    slot.getBidButton().setState("confirm");
    view.bind(slot, null, false, null);
    assertEquals("TAP TO CONFIRM\n" + price, button.getText().toString());
    assertTrue(button.isEnabled());

    slot.getBidButton().setState("waiting");
    view.bind(slot, null, false, null);
    // Idles before checking, so posted view updates for the waiting state have run; that state
    // shows no text, a progress bar, and a disabled button.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", button.getText().toString());
    assertFalse(button.isEnabled());
    assertEquals(View.VISIBLE, view.findViewById(R.id.buttonProgress).getVisibility());
  }

  @Test
  public void anUpcomingSlotCountsDownToItsStartWithHoursWhenThereAreAnyAndAPassedStartShowsZero() {
    UniversalSlots slots = Slots.parse(Slots.universal(backend, null));
    UpcomingSlotView view = onScreen(R.layout.row_upcoming_slot);
    Button button = view.findViewById(R.id.upcomingBtn);

    view.bind((UpcomingSlot) slots.getUpcomingSlots().get(0), null, true, null);
    String soon = button.getText().toString();
    // Without hours the countdown reads mm:ss. The pattern accepts 44 or 45 minutes, in case a
    // minute boundary passes between building the data and binding it.
    assertTrue(soon, soon.matches("Starts in 4[45]:\\d\\d"));

    view.bind(startingIn(TimeUnit.HOURS.toSeconds(2)), null, true, null);
    String later = button.getText().toString();
    // With hours present it reads hh:mm:ss; the pattern accepts a countdown just under or just
    // over two hours.
    assertTrue(later, later.matches("Starts in 0[12]:[05]\\d:\\d\\d"));

    view.bind(startingIn(-60), null, true, null);
    // A start 60 seconds in the past shows zero instead of a negative time.
    assertEquals("Starts in 00:00", button.getText().toString());
  }

  @Test
  public void translationsOfASecondGroupKeepTheirOwnKeys() {
    JsonObject universal = Slots.universal(backend, null);
    JsonObject home = new JsonObject();
    home.addProperty("title", "Live now");
    // Adds a second translation group, "home", next to the existing ones; after parsing, its keys
    // are looked up with the group name as prefix.
    universal.getAsJsonObject("translations").add("home", home);

    Slots.parse(universal);

    assertEquals("Live now", TranslationManager.INSTANCE.getTranslation("home.title"));
  }

  /** The backend's first upcoming slot, moved to start in the given number of seconds. */
  private UpcomingSlot startingIn(long seconds) {
    // Rewrites the stop_time of the "stopwatch" element in epoch seconds (now/1000 + seconds),
    // then reads the element list back as a slot.
    JsonObject upcoming = Slots.universal(backend, null).getAsJsonArray("upcoming_slots").get(0).getAsJsonObject();
    for (com.google.gson.JsonElement e : upcoming.getAsJsonArray("elements")) {
      if ("stopwatch".equals(e.getAsJsonObject().get("id").getAsString())) {
        e.getAsJsonObject().addProperty("stop_time", System.currentTimeMillis() / 1000 + seconds);
      }
    }
    return (UpcomingSlot) Slots.read(upcoming);
  }

  @Test
  public void aSlotMessageOnASubscribedChannelIsPostedAsASlotAndAnUnreadableOneIsDropped() throws Exception {
    UniversalSlots slots = Slots.parse(Slots.universal(backend, Slots.DEMO_SECRET));
    // The binder PubNubService gives the slots screen when it binds.
    PubNubServiceBinder binder = new PubNubServiceBinder();
    binder.initialize(slots.getSubscribeKey(), slots.getConfig());
    binder.subscribe(slots.getChannel(), false);
    SlotsScreen screen = new SlotsScreen();
    List<LotSlot> received = screen.received;
    EventBus.getDefault().register(screen);
    try {
      long lotId = slots.getSlots().get(0).getLotId();
      // The unreadable message goes first. If it were posted, the checks below on size and type
      // would fail.
      deliver(binder, slots.getChannel(), "[\"not a slot\"]");
      deliver(binder, slots.getChannel(), Slots.slotOf(backend, Slots.DEMO_SECRET, lotId).toString());
      // Events arrive on the main thread through ThreadMode.MAIN, so the test waits for the list
      // rather than reading it at once.
      Backend.waitFor(() -> !received.isEmpty());
      assertEquals(1, received.size());
      assertTrue(received.get(0) instanceof AuctionSlot);
      assertEquals(lotId, received.get(0).getLotId());
    } finally {
      EventBus.getDefault().unregister(screen);
      binder.unsubscribe(slots.getChannel());
    }
  }

  /** Takes slots from the bus as the slots screen does (PubNubBoundFragment.onSlotReceived). */
  public static class SlotsScreen {
    final List<LotSlot> received = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlotReceived(LotSlot slot) {
      received.add(slot);
    }
  }

  /** Hands a message to the binder's PubNub client as its subscribe loop would. */
  private static void deliver(PubNubServiceBinder binder, String channel, String json) throws Exception {
    // Follows private fields pubNub, subscriptionManager and listenerManager in turn; renaming any
    // of them breaks this path. Each lookup uses getDeclaredField, so it sees only fields declared
    // on the object's own class.
    Object listeners = field(field(field(binder, "pubNub"), "subscriptionManager"), "listenerManager");
    Method announce = listeners.getClass().getMethod("announce", PNMessageResult.class);
    // Builds a message result for the subscribed channel with the parsed JSON, a null subscription
    // and a fixed timetoken of 1.
    announce.invoke(listeners, PNMessageResult.builder().channel(channel).subscription(null)
        .message(JsonParser.parseString(json)).timetoken(1L).build());
  }

  private static Object field(Object owner, String name) throws ReflectiveOperationException {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** A slot view on a screen, as the slots list shows it. */
  private static <T extends View> T onScreen(int layout) {
    // The app theme is set before inflating, so themed attributes in the row layout resolve. The
    // view is set as content, so it is attached and shown.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setTheme(R.style.AppTheme);
    View view = LayoutInflater.from(activity).inflate(layout, null, false);
    activity.setContentView(view);
    // Unchecked cast: the caller's type must match the layout's root view.
    return (T) view;
  }

  private static AuctionSlotView auctionView() {
    return onScreen(R.layout.row_auction_slot);
  }
}
