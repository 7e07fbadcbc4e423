/*
 * Runs SlotsFragment inside Host against the Backend rule's server and checks the feed's rows, a
 * two-tap bid and its live price update, a reminder on an upcoming slot, the pinned auction's
 * details dialog across a recreation, and the end of the PubNub client with its service. start
 * signs a user in through UserManager, writes the experiments into the stored AppConfig and
 * registers a real PubNubService binder with Robolectric, so that Host's bind reaches that
 * service; open is start without the controller. Live slot updates go in through deliver, which
 * reaches the service binder's PubNub client by reflection and announces a message to its
 * listeners as a received one would be. Fetches and rebinds finish asynchronously, so every check
 * on the UI or the store is preceded by a Backend.waitFor poll.
 */
package com.tornerex.features.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.pubnub.PubNubBoundActivity;
import com.tornerex.base.pubnub.PubNubService;
import com.tornerex.base.pubnub.PubNubServiceBinder;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.slots.widget.AuctionSlotView;
import com.tornerex.features.slots.widget.UpcomingSlotView;
import com.tornerex.managers.AppConfig;
import com.tornerex.managers.AssetManager;
import com.tornerex.utils.GsonUtil;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The live auction jobs, started as the slots screen starts them. SlotsFragment's home (the older
 * home with the filter tabs and the banner card) belongs to another version, and this version has
 * no activity that hosts it: the test hosts it in a PubNubBoundActivity of its own, bound to the
 * app's PubNubService as a device binds it.
 */
@RunWith(TornerexTestRunner.class)
public class SlotsScreenJobsTest {
  @Rule public Backend backend = new Backend();

  /**
   * Hosts the fragment in a plain FrameLayout whose id is fragment_container, the container the
   * add transaction targets.
   */
  public static class Host extends PubNubBoundActivity {
    @Override
    public void onCreate(Bundle state) {
      super.onCreate(state);
      FrameLayout content = new FrameLayout(this);
      content.setId(R.id.fragment_container);
      setContentView(content);
      // Only on first creation: after a recreation the fragment manager restores the "slots"
      // fragment itself, and adding it again would leave two.
      if (state == null) {
        // commitNow adds the fragment synchronously, so slots() finds it as soon as onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new SlotsFragment(), "slots").commitNow();
      }
    }

    SlotsFragment slots() {
      return (SlotsFragment) getSupportFragmentManager().findFragmentByTag("slots");
    }
  }

  @Test
  public void theFeedShowsTheBackendsAuctionsAndUpcomingSlots() {
    // This test and the reminder test both set android_upcoming_slots and then expect five rows,
    // auctions and upcoming slots together.
    Host host = open(Slots.DEMO_SECRET, "{\"android_upcoming_slots\": true}", null);
    // The same document the screen fetched, read directly from the backend, so the expected price
    // comes from the data rather than a fixed string.
    JsonObject universal = Slots.universal(backend, Slots.DEMO_SECRET);

    RecyclerView list = list(host);
    Backend.waitFor(() -> list.getAdapter().getItemCount() == 5);
    AuctionSlotView first = row(list, 0);
    String price = firstPrice(universal);
    // The button reads "BID", a newline, then the first slot's bid-button price, the English entry
    // of its bid_amount_with_symbol parameter.
    assertEquals("BID\n" + price, ((Button) first.findViewById(R.id.auctionBidButton)).getText().toString());
    assertTrue(backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("GET slots/universal.json")));
  }

  @Test
  public void aBidWithItsConfirmationReachesTheBackendAndTheSlotShowsTheNewPrice() throws Exception {
    Host host = open(Slots.DEMO_SECRET, "{}", null);
    AuctionSlotView row = row(list(host), 0);
    Button bid = row.findViewById(R.id.auctionBidButton);
    // Lot, price and amount are read before the first tap, because the taps rebind the row to new
    // slot data.
    long lotId = row.getSlot().getLotId();
    String price = row.getSlot().getBidButton().getBidPrice();
    int amount = row.getSlot().getBidButton().getAmount();

    // The first tap only turns the button into its confirming state; the empty bids record checked
    // below shows nothing was posted yet.
    bid.performClick();
    // the row is bound again with the confirming button
    Backend.waitFor(() -> !((Button) row(list(host), 0).findViewById(R.id.auctionBidButton)).getText().toString().startsWith("BID"));
    // Looked up again after the rebind rather than reusing the reference taken before it.
    bid = row(list(host), 0).findViewById(R.id.auctionBidButton);
    assertEquals("TAP TO CONFIRM\n" + price, bid.getText().toString());
    assertTrue(backend.server.getStore().getRecords("bids").isEmpty());

    // The second tap posts the bid; its record must carry the row's lot id and the bid button's
    // amount.
    bid.performClick();
    Backend.waitFor(() -> backend.server.getStore().getRecords("bids").size() == 1);
    JsonObject posted = backend.server.getStore().getRecords("bids").get(0);
    assertEquals(lotId, posted.get("lot_id").getAsLong());
    assertEquals(amount, posted.get("amount_local").getAsLong());

    // The backend's current slot for the lot after the bid, in the JSON form PubNub would carry;
    // newPrice is its bid-button price, or null when it does not read as an AuctionSlot.
    JsonObject message = Slots.slotOf(backend, Slots.DEMO_SECRET, lotId);
    String newPrice = Slots.read(message) instanceof com.tornerex.models.slots.AuctionSlot
        ? ((com.tornerex.models.slots.AuctionSlot) Slots.read(message)).getBidButton().getBidPrice() : null;
    // Delivered on the universal-slots channel; the poll that follows ends once the row has been
    // rebound with the new price.
    deliver(host, "universal-slots", message);
    Backend.waitFor(() -> row(list(host), 0).getSlot().getBidButton().getBidPrice().equals(newPrice));
    Button updated = row(list(host), 0).findViewById(R.id.auctionBidButton);
    assertEquals("BID\n" + newPrice, updated.getText().toString());
    assertTrue(!updated.isEnabled());
  }

  @Test
  public void aReminderSetOnAnUpcomingSlotReachesTheBackend() {
    // the seed's demo user already has a reminder on lot 106; the newcomer has none
    Host host = open(Slots.SAM_SECRET, "{\"android_upcoming_slots\": true}", null);
    RecyclerView list = list(host);
    Backend.waitFor(() -> list.getAdapter().getItemCount() == 5);
    // Scrolling lays out position 3, which here holds the upcoming slot for lot 106;
    // findViewHolderForAdapterPosition returns null for rows not laid out.
    list.scrollToPosition(3);
    Backend.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
    UpcomingSlotView upcoming = (UpcomingSlotView) list.findViewHolderForAdapterPosition(3).itemView;

    // The heart tap must post alerts.json with lot_id=106 and leave the heart selected.
    upcoming.findViewById(R.id.heartBtn).performClick();
    Backend.waitFor(() -> backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("POST alerts.json") && r.contains("lot_id=106")));
    assertTrue(upcoming.findViewById(R.id.heartBtn).isSelected());
  }

  /** The slots' PubNub client that the service handed out ends with the service. */
  @Test
  public void theSlotsClientEndsWithTheService() {
    Application app = RuntimeEnvironment.getApplication();
    // Set before the service is created, as start does for the client's uuid.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    Intent bind = new Intent(app, PubNubService.class);
    ServiceController<PubNubService> service = Robolectric.buildService(PubNubService.class, bind).create();
    // The binder is taken straight from onBind, without an activity; initialize gets a subscribe
    // key and null for its second argument.
    PubNubServiceBinder binder = (PubNubServiceBinder) service.get().onBind(bind);
    binder.initialize("sub-c-slots", null);

    service.destroy();

    // After destroy, subscribing through the binder must throw IllegalStateException, which is how
    // the test sees the client ended with the service.
    assertThrows(IllegalStateException.class, () -> binder.subscribe("slots", false));
  }

  @Test
  public void thePinnedAuctionOpensItsDetails() {
    // With pinned_auctions set, the first tap on a row's bid button is expected to show the pinned
    // list with an entry at position 0.
    Host host = open(Slots.DEMO_SECRET, "{\"pinned_auctions\": true}", null);
    AuctionSlotView row = row(list(host), 0);
    row.findViewById(R.id.auctionBidButton).performClick();
    RecyclerView pinned = host.findViewById(R.id.pinnedAuctionsList);
    Backend.waitFor(() -> pinned.getVisibility() == View.VISIBLE && pinned.findViewHolderForAdapterPosition(0) != null);

    // Tapping the pinned entry opens PinSlotDetailsDialogFragment in the slots fragment's child
    // manager; that dialog adds the lot details under pop_lot_details in its own child manager.
    pinned.findViewHolderForAdapterPosition(0).itemView.performClick();
    Backend.waitFor(() -> host.slots().getChildFragmentManager().findFragmentByTag(PinSlotDetailsDialogFragment.Companion.getClassName()) != null);
    PinSlotDetailsDialogFragment details = (PinSlotDetailsDialogFragment) host.slots().getChildFragmentManager()
        .findFragmentByTag(PinSlotDetailsDialogFragment.Companion.getClassName());
    Backend.waitFor(() -> details.getChildFragmentManager().findFragmentByTag("pop_lot_details") != null);
    // The dialog's lot_id argument must be the lot of the row that was pinned.
    assertEquals(row.getSlot().getLotId(), details.requireArguments().getLong("lot_id"));
  }

  @Test
  public void thePinnedAuctionsDetailsAreShownOnceWhenTheScreenIsRecreated() {
    // start keeps the controller, which recreate needs.
    ActivityController<Host> screen = start(Slots.DEMO_SECRET, "{\"pinned_auctions\": true}", null);
    Host host = screen.get();
    row(list(host), 0).findViewById(R.id.auctionBidButton).performClick();
    RecyclerView pinned = host.findViewById(R.id.pinnedAuctionsList);
    Backend.waitFor(() -> pinned.getVisibility() == View.VISIBLE && pinned.findViewHolderForAdapterPosition(0) != null);
    pinned.findViewHolderForAdapterPosition(0).itemView.performClick();
    Backend.waitFor(() -> lotDetailsShown(host) == 1);

    // as on a rotation: the restored dialog brings its lot details back, and adds no second one
    Host again = screen.recreate().get();
    // Wait for any restored details first, then require exactly one, so a second copy added after
    // restoration fails the assertion.
    Backend.waitFor(() -> lotDetailsShown(again) > 0);
    assertEquals(1, lotDetailsShown(again));
  }

  // -----------------------------------------------------------------------------------------------

  /** How many lot details the pinned auction's details dialog holds (none without the dialog). */
  private static int lotDetailsShown(Host host) {
    // Counted over the dialog's child fragments rather than found by tag, since a tag lookup
    // returns one fragment and would hide a duplicate.
    PinSlotDetailsDialogFragment details = (PinSlotDetailsDialogFragment) host.slots().getChildFragmentManager()
        .findFragmentByTag(PinSlotDetailsDialogFragment.Companion.getClassName());
    int shown = 0;
    if (details != null) {
      for (androidx.fragment.app.Fragment child : details.getChildFragmentManager().getFragments()) {
        shown += "pop_lot_details".equals(child.getTag()) ? 1 : 0;
      }
    }
    return shown;
  }

  /** Signs the user in, sets the experiments, and opens the slots screen in its host. */
  private Host open(String secret, String experiments, Bundle extras) {
    // Returns the started Host; tests that recreate the screen use start for its controller.
    return start(secret, experiments, extras).get();
  }

  /** As open, keeping the screen's controller. */
  private ActivityController<Host> start(String secret, String experiments, Bundle extras) {
    // A user holding only its secret, stored as the signed-in user so the app's calls run as that
    // user.
    User user = new User();
    user.setSecret(secret);
    UserManager.storeUser(user, true);
    // The experiments text is wrapped as {"experiments": ...} and parsed into AppConfig; "{}"
    // gives a config with no experiments set.
    AssetManager.saveAppConfig(GsonUtil.getGson().fromJson("{\"experiments\":" + experiments + "}", AppConfig.class), true);
    Application app = RuntimeEnvironment.getApplication();
    // a device has an ANDROID_ID (PubNubService takes it as the client's uuid)
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    Intent bind = new Intent(app, PubNubService.class);
    // Creates the service and takes its binder directly from onBind.
    IBinder binder = Robolectric.buildService(PubNubService.class, bind).create().get().onBind(bind);
    // Registers that binder so that when Host binds with an intent equal to bind, Robolectric
    // connects it to this service instance.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PubNubService.class), binder);
    Intent intent = new Intent(app, Host.class);
    // Every caller here passes null, so the intent carries no extras.
    if (extras != null) {
      intent.putExtras(extras);
    }
    // setup drives the activity through create, start and resume, so Host has added the fragment
    // by the time it returns.
    return Robolectric.buildActivity(Host.class, intent).setup();
  }

  private static RecyclerView list(Host host) {
    return host.findViewById(R.id.slotsList);
  }

  /**
   * Waits until the position is laid out and holds an auction row, so the cast below cannot fail
   * on an upcoming or missing row.
   */
  private static AuctionSlotView row(RecyclerView list, int position) {
    Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
        && list.findViewHolderForAdapterPosition(position).itemView instanceof AuctionSlotView);
    return (AuctionSlotView) list.findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * Walks the first slot's elements for the one with id bid-button and returns
   * parameters.bid_amount_with_symbol.en; throws AssertionError when no such element exists.
   */
  private static String firstPrice(JsonObject universal) {
    JsonObject slot = universal.getAsJsonArray("slots").get(0).getAsJsonObject();
    for (com.google.gson.JsonElement e : slot.getAsJsonArray("elements")) {
      if ("bid-button".equals(e.getAsJsonObject().get("id").getAsString())) {
        return e.getAsJsonObject().getAsJsonObject("parameters").getAsJsonObject("bid_amount_with_symbol").get("en").getAsString();
      }
    }
    throw new AssertionError("no bid button");
  }

  /** Hands a slot message to the slots' PubNub subscription as PubNub delivers it. */
  private static void deliver(Host host, String channel, JsonObject message) throws Exception {
    // The binder Host got from its bind; its pubNub field stays null until the screen has
    // initialized the client, hence the poll.
    Object binder = host.getServiceBinder();
    Backend.waitFor(() -> field(binder, "pubNub") != null);
    PubNub pubNub = (PubNub) field(binder, "pubNub");
    // Goes from the PubNub client to its subscription manager's listener manager, whose announce
    // hands a message result to every listener added to it.
    Object listeners = field(field(pubNub, "subscriptionManager"), "listenerManager");
    Method announce = listeners.getClass().getMethod("announce", PNMessageResult.class);
    // The message is parsed again from its text, so listeners receive a new JsonElement rather
    // than the test's object; timetoken 1 and a null subscription fill the remaining fields.
    announce.invoke(listeners, PNMessageResult.builder().channel(channel).subscription(null)
        .message(JsonParser.parseString(message.toString())).timetoken(1L).build());
  }

  /**
   * getDeclaredField searches only the owner's own runtime class, not its superclasses; any
   * reflective failure becomes an AssertionError that fails the test.
   */
  private static Object field(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
