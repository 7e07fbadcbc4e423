/*
 * Starts the older intent services through their static start methods on the Robolectric
 * application. Their effects are checked through the Backend's request log and stored records, a
 * badge-count broadcast receiver, and the local impressions database. Badge and impression tests
 * sign the seed user in first, and impression tests also load the backend's assets into
 * AssetManager. Results arrive asynchronously and are polled with Backend.waitFor. The chain sets
 * up the Backend before OlderGeneration resets the REST client, the assets and the user.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.assets.AssetManager;
import com.tornerex.impressions.DatabseAdapter;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.impressions.ImpressionsService;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.receivers.UpdateBadgeCountReceiver;
import com.tornerex.services.BadgeUpdateService;
import com.tornerex.services.TrackingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older generation's intent services, each started by its intent, against the backend. */
@RunWith(TornerexTestRunner.class)
public class OlderServicesTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void theBadgeCountIsFetchedForTheSignedInUser() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    // The receiver is registered before the service starts, so its broadcast cannot be missed.
    List<Integer> counts = badgeCounts();

    BadgeUpdateService.startUpdate(app());

    Backend.waitFor(() -> !counts.isEmpty());
    // the demo user has one unpaid invoice
    assertEquals(Integer.valueOf(1), counts.get(0));
  }

  @Test
  public void noBadgeCountIsAskedForWhileNobodyIsSignedIn() throws InterruptedException {
    List<Integer> counts = badgeCounts();

    BadgeUpdateService.startUpdate(app());
    // Waits until the started service has left Robolectric's queue, then sleeps and idles the main
    // looper, so any late broadcast would have arrived before the empty check.
    Backend.waitFor(() -> shadowOf(app()).peekNextStartedService() == null);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(counts.isEmpty());
    // With nobody signed in there must be no request at all, not just no broadcast.
    assertFalse(backend.server.getStore().getRequests().contains("GET badge_notifications.json"));
  }

  @Test
  public void aTrackingUrlIsFetched() {
    TrackingService.fetchUrl(app(), backend.server.getBaseUrl() + "tracking/click?lot=101");

    Backend.waitFor(() -> requested("GET tracking/click?lot=101"));
  }

  @Test
  public void onlyPlainHttpTrackingUrlsAreFollowed() {
    // The https copy of the base URL is sent first; only the plain http one may be requested.
    TrackingService.fetchUrl(app(), backend.server.getBaseUrl().replace("http:", "https:") + "tracking/secure");
    TrackingService.fetchUrl(app(), backend.server.getBaseUrl() + "tracking/plain");

    Backend.waitFor(() -> requested("GET tracking/plain"));
    assertFalse(requested("GET tracking/secure"));
  }

  @Test
  public void impressionsAreStoredAndPostedOncePastTheFlushCount() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    ArrayList<ImpressionObject> seen = new ArrayList<>();
    seen.add(new ImpressionObject(1000L, 101, "slots", 0, 3));
    seen.add(new ImpressionObject(1001L, 102, "slots", 1, 3));
    seen.add(new ImpressionObject(1002L, 103, "slots", 2, 3));

    // Three impressions added together reach the flush count, so they are posted without
    // flushOnExit, in order: lot 101 first and lot 103 last.
    ImpressionsService.addImpressions(app(), seen);

    Backend.waitFor(() -> backend.server.getStore().getRecords("impressions").size() == 3);
    List<JsonObject> posted = backend.server.getStore().getRecords("impressions");
    assertEquals(101, posted.get(0).get("lot_id").getAsLong());
    assertEquals(103, posted.get(2).get("lot_id").getAsLong());
    // user_id is the id of the signed-in seed user.
    assertEquals("1001", posted.get(0).get("user_id").getAsString());
  }

  @Test
  public void impressionsBelowTheFlushCountWaitUntilTheAppIsLeft() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());

    // A single impression stays below the flush count: it is written to the database, and nothing
    // is posted until flushOnExit.
    ImpressionsService.addImpression(app(), new ImpressionObject(1000L, 104, "catalog"));
    Backend.waitFor(() -> storedImpressions() == 1);
    assertTrue(backend.server.getStore().getRecords("impressions").isEmpty());

    ImpressionsService.flushOnExit(app());
    Backend.waitFor(() -> backend.server.getStore().getRecords("impressions").size() == 1);
    assertEquals(104, backend.server.getStore().getRecords("impressions").get(0).get("lot_id").getAsLong());
    // A successful post also deletes the stored row.
    assertEquals(0, storedImpressions());
  }

  @Test
  public void impressionsStayStoredWhenTheirPostFails() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    ImpressionsService.addImpression(app(), new ImpressionObject(1000L, 104, "catalog"));
    Backend.waitFor(() -> storedImpressions() == 1);
    // Set after the row is stored, so only the flush's bulk_create post gets the 503.
    backend.server.failNext("impressions/bulk_create", 503, "Impressions are down");

    ImpressionsService.flushOnExit(app());

    Backend.waitFor(() -> requested("POST impressions/bulk_create.json"));
    // Waits for the service to leave the start queue, so the count reads its settled state: the
    // row must survive the failed post.
    Backend.waitFor(() -> shadowOf(app()).peekNextStartedService() == null);
    assertEquals(1, storedImpressions());
  }

  /**
   * Counts the rows ImpressionsService left in the database, read through a new DatabseAdapter.
   */
  private static int storedImpressions() {
    List<ImpressionObject> stored = new ArrayList<>();
    new DatabseAdapter(app()).readAll(stored);
    return stored.size();
  }

  private static List<Integer> badgeCounts() {
    List<Integer> counts = new ArrayList<>();
    UpdateBadgeCountReceiver.register(app(), new UpdateBadgeCountReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // -1 marks a broadcast that carries no badge_count extra.
        counts.add(intent.getIntExtra("badge_count", -1));
      }
    });
    return counts;
  }

  private boolean requested(String request) {
    return backend.server.getStore().getRequests().contains(request);
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
