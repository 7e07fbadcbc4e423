/*
 * Drives a win from the slots screen to the payment flow. Host from SlotsScreenJobsTest runs with
 * the win_activity experiment; the bid goes straight to the backend through Slots.bid, the won
 * message is the backend's current slot with its first override's state rewritten, and advancing
 * the store's clock closes the lot and produces the invoice. Delivering that message makes the
 * screen start WinActivity, which Robolectric then builds from the captured intent to check title,
 * total and the pay button's intent. open and deliver are SlotsScreenJobsTest's start and deliver
 * without extras or a channel argument.
 */
package com.tornerex.features.slots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.pubnub.PubNubService;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.payflow.PaymentFlowActivity;
import com.tornerex.features.slots.widget.AuctionSlotView;
import com.tornerex.managers.AppConfig;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.utils.GsonUtil;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Winning: the live lot closes with the user as high bidder (the backend stand-in makes the
 * invoice), the slot's "won" message reaches the slots screen over PubNub, the win screen shows
 * the lot and its total (bid plus shipping), and its pay button opens the payment flow for that
 * invoice.
 */
@RunWith(TornerexTestRunner.class)
public class WinTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void aWinShowsTheWonLotAndItsPayButtonOpensPaymentForTheWinsInvoice() throws Exception {
    SlotsScreenJobsTest.Host host = open(Slots.SAM_SECRET, "{\"win_activity\": true}");
    RecyclerView list = host.findViewById(R.id.slotsList);
    Backend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
        && list.findViewHolderForAdapterPosition(0).itemView instanceof AuctionSlotView);
    // the screen has loaded the user's unpaid invoices (none yet) before the lot closes
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("GET invoices.json"));
    AuctionSlot slot = ((AuctionSlotView) list.findViewHolderForAdapterPosition(0).itemView).getSlot();
    long lotId = slot.getLotId();

    // Bidding as the signed-in user at the button's own amount makes that user the lot's high
    // bidder when it closes.
    Slots.bid(backend, Slots.SAM_SECRET, lotId, slot.getBidButton().getAmount());
    JsonObject won = Slots.slotOf(backend, Slots.SAM_SECRET, lotId);
    // The edit changes only the local JSON; the backend's slot keeps its state, and only the
    // screen sees "won".
    won.getAsJsonArray("overrides").get(0).getAsJsonObject().addProperty("state", "won");
    // Moving the store's clock forward by 300 is what closes the lot; the newest invoice, the last
    // record, must be for this lot.
    backend.server.getStore().advanceClock(300);
    List<JsonObject> invoices = backend.server.getStore().getRecords("invoices");
    JsonObject invoice = invoices.get(invoices.size() - 1);
    assertEquals(lotId, invoice.get("lot_id").getAsLong());
    // Delivered after the invoice exists in the store.
    deliver(host, won);

    // The screen's reaction to the won message is an intent for WinActivity; nextStartedActivity
    // hands back that intent.
    Intent win = Backend.nextStartedActivity();
    assertEquals(WinActivity.class.getName(), win.getComponent().getClassName());
    WinActivity screen = Robolectric.buildActivity(WinActivity.class, win).setup().get();
    // The title must match the won slot's lot title as the app's Gson reads it.
    assertEquals(((AuctionSlot) Slots.read(won)).getLotTitle().getText(),
        ((TextView) screen.findViewById(R.id.lotTitle)).getText().toString());
    // the won button's $2 bid plus the lot's shipping in whole units ($5.99 is $6)
    assertEquals("$8.00", ((TextView) screen.findViewById(R.id.lotTotal)).getText().toString());
    // Pay is tapped only once InvoiceCache holds exactly one invoice, loaded after the win.
    Backend.waitFor(() -> InvoiceCache.getInstance().size() == 1);
    screen.findViewById(R.id.payButton).performClick();
    Intent pay = Backend.nextStartedActivity();
    assertEquals(PaymentFlowActivity.class.getName(), pay.getComponent().getClassName());
    // The extra's key is PaymentFlowActivity's class name plus ".extra.invoice_id"; with -1 as
    // default, a missing extra fails against the invoice's id.
    assertEquals(invoice.get("id").getAsLong(),
        pay.getLongExtra(PaymentFlowActivity.class.getName() + ".extra.invoice_id", -1));
  }

  /**
   * Signs the user in, writes the experiments and registers a PubNubService binder for Host's
   * bind, then builds and sets up Host.
   */
  private static SlotsScreenJobsTest.Host open(String secret, String experiments) {
    User user = new User();
    user.setSecret(secret);
    UserManager.storeUser(user, true);
    AssetManager.saveAppConfig(GsonUtil.getGson().fromJson("{\"experiments\":" + experiments + "}", AppConfig.class), true);
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    Intent bind = new Intent(app, PubNubService.class);
    IBinder binder = Robolectric.buildService(PubNubService.class, bind).create().get().onBind(bind);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PubNubService.class), binder);
    return Robolectric.buildActivity(SlotsScreenJobsTest.Host.class, new Intent(app, SlotsScreenJobsTest.Host.class)).setup().get();
  }

  /** Hands the slot message to the slots' PubNub subscription as PubNub delivers it. */
  private static void deliver(SlotsScreenJobsTest.Host host, JsonObject message) throws Exception {
    // Waits for the screen to initialize its PubNub client, then reaches its listener manager by
    // reflection and announces the message on universal-slots.
    Object binder = host.getServiceBinder();
    Backend.waitFor(() -> field(binder, "pubNub") != null);
    Object listeners = field(field(field(binder, "pubNub"), "subscriptionManager"), "listenerManager");
    listeners.getClass().getMethod("announce", PNMessageResult.class).invoke(listeners, PNMessageResult.builder()
        .channel("universal-slots").subscription(null).message(JsonParser.parseString(message.toString())).timetoken(1L).build());
  }

  /**
   * Reads a private field declared on the owner's own runtime class; reflective failures fail the
   * test as AssertionError.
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
