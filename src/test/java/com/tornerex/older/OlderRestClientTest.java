/*
 * Calls the older Retrofit 1 client, and the Rx and EventBus providers built on it, against the
 * Backend. Results are checked both as returned objects and as the requests and records kept by
 * the backend's store. Synchronous calls such as getLot return directly or throw RetrofitError.
 * Providers publish lots on observables or on the default EventBus and are awaited with
 * Backend.waitFor, with subscriptions undone in finally blocks. The chain sets up the Backend
 * before OlderGeneration builds the client again.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.datasets.LotCache;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.SlotsGroups;
import com.tornerex.models.Lot;
import com.tornerex.models.current.CatalogProvider;
import com.tornerex.models.current.CurrentSlotLots;
import com.tornerex.models.current.UpcomingLotsProvider;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.rest.objects.ErrorResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;
import rx.Subscription;

/** The older REST client (Retrofit 1) against the backend stand-in. */
@RunWith(TornerexTestRunner.class)
public class OlderRestClientTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void theOlderClientsCallsReachTheirEndpoints() {
    // Signing in makes the seed user the one postBid acts for, hence user_id 1001 on the stored
    // bid.
    OlderGeneration.signIn(backend, "demo@shop.example");

    Lot lot = TornerexRestApi.instance.getLot("101", "slots");
    // The amount is sent as the string "120.00" and stored as a whole amount_local of 120.
    TornerexRestApi.instance.postBid("101", "120.00", true, "US");

    assertEquals("101", lot.getId());
    assertEquals("Canvas Weekender Bag", lot.getTitle());
    List<String> requests = backend.server.getStore().getRequests();
    assertTrue(requests.toString(), requests.contains("GET lots/101.json?source=slots"));
    List<JsonObject> bids = backend.server.getStore().getRecords("bids");
    assertEquals(1, bids.size());
    assertEquals("1001", bids.get(0).get("user_id").getAsString());
    assertEquals(120, bids.get(0).get("amount_local").getAsLong());
    assertEquals("US", bids.get(0).get("country").getAsString());
  }

  @Test
  public void anErrorAnswerComesBackWithItsStatus() {
    try {
      // An id with no lot gets a 404, which Retrofit 1 throws as a RetrofitError; ErrorResponse
      // reads the status back from it.
      TornerexRestApi.instance.getLot("999999", "slots");
      fail("no error");
    } catch (RetrofitError e) {
      assertEquals(Integer.valueOf(404), new ErrorResponse(e).getHttpStatus());
    }
  }

  @Test
  public void anAuctionsUpcomingLotsReachTheirSubscribers() {
    List<List<Lot>> pages = new ArrayList<>();
    // Subscribing before fetchFromServer lets the list catch the page the fetch publishes.
    Subscription subscription = UpcomingLotsProvider.Instance.getObservable().subscribe(pages::add);
    try {
      UpcomingLotsProvider.Instance.fetchFromServer("3");

      Backend.waitFor(() -> !pages.isEmpty());
      assertTrue(backend.server.getStore().getRequests().contains("GET auctions/3/upcoming_lots.json"));
      assertTrue(pages.get(0).size() > 0);
    } finally {
      subscription.unsubscribe();
    }
  }

  @Test
  public void theLotsOfTheCurrentSlotsAreFetchedCachedAndAnnounced() {
    // The slots come from a synchronous call, and refreshSlotLots takes them all, including header
    // slots.
    Collection<Slot> slots = TornerexRestApi.instance.getSlotsGroups(null).getSlots();
    SlotsScreen screen = new SlotsScreen();
    List<Lot> announced = screen.announced;
    // Registered before the refresh so no posted Lot is missed, and unregistered in finally so the
    // default bus does not keep the screen across tests.
    EventBus.getDefault().register(screen);
    try {
      new CurrentSlotLots().refreshSlotLots(slots);

      // the three live auction slots show lots 101, 104 and 107
      Backend.waitFor(() -> announced.size() == 3);
      for (long lotId : new long[] {101, 104, 107}) {
        assertEquals(String.valueOf(lotId), LotCache.getInstance().getLot(lotId).getId());
      }
    } finally {
      EventBus.getDefault().unregister(screen);
    }
  }

  @Test
  public void aCachedLotFindsItsSlotBehindTheGroupHeader() {
    SlotsGroups groups = TornerexRestApi.instance.getSlotsGroups(null);

    // The index counts over all slots, header included, so it can index the copied slot list
    // directly.
    int index = groups.indexOfLotImage(101);

    // the group's header slot comes first and has no lot image
    assertTrue(index > 0);
    assertEquals(101, new ArrayList<>(groups.getSlots()).get(index).getElement("lot-image").getLotId());
  }

  @Test
  public void aCatalogPageThatFailedIsAskedForAgain() {
    CatalogProvider provider = CatalogProvider.getInstance("c-fashion");
    List<List<Lot>> pages = new ArrayList<>();
    List<Throwable> errors = new ArrayList<>();
    // The failed page ends this subscription through onError, which is why a second subscription
    // is made before asking again.
    Subscription first = provider.getObservable().subscribe(pages::add, errors::add);
    provider.getInitialPageFromServer();
    Backend.waitFor(() -> pages.size() == 1);

    // Only the next request for this catalog gets the 500, so the retry is served normally.
    backend.server.failNext("catalogs/c-fashion.json", 500, "Catalogs are being counted.");
    provider.getNextPageFromServer();
    Backend.waitFor(() -> errors.size() == 1);
    // the screen subscribes again and scrolls on
    Subscription second = provider.getObservable().subscribe(pages::add);
    try {
      provider.getNextPageFromServer();
      Backend.waitFor(() -> pages.size() == 2);

      List<String> requests = backend.server.getStore().getRequests();
      // Page 2 asked for twice, once failed and once served, shows the provider did not move past
      // the page that failed.
      assertEquals(requests.toString(), 2, Collections.frequency(requests, "GET catalogs/c-fashion.json?page=2"));
    } finally {
      first.unsubscribe();
      second.unsubscribe();
    }
  }

  /** Listens as the older slots screen does. */
  public static class SlotsScreen {
    final List<Lot> announced = new ArrayList<>();

    @Subscribe
    public void onLotCached(Lot lot) {
      announced.add(lot);
    }
  }
}
