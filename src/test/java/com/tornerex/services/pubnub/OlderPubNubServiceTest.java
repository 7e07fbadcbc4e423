/*
 * Runs PubNubService against the Backend rule's server. PubNub's origin and domain are pointed at
 * it, a screen-like bind subscribes to a channel, and a message published over HTTP comes back as
 * a local broadcast. The RuleChain sets Backend up outside OlderGeneration, so the server already
 * exists when that rule applies. A local receiver collects the broadcast intents. Tests wait for
 * the first one and read its extras: a Slot for slot-channel JSON, or the auction id and
 * PubNubMessage for controller messages. Each test destroys its service in finally.
 */
package com.tornerex.services.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.model.slot.Slot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.older.OlderGeneration;
import com.tornerex.pubnub.PubNubMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Live updates for the older screens: PubNub 3 delivers what the backend stand-in publishes (its
 * origin is pointed at the stand-in, as the base URL is) to the listener of a bound screen.
 */
@RunWith(TornerexTestRunner.class)
public class OlderPubNubServiceTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  /**
   * JUnit makes a new test instance per test, so this list starts empty each time.
   */
  private final List<Intent> received = new ArrayList<>();
  private final BroadcastReceiver listener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      received.add(intent);
    }
  };

  @Before
  public void pointPubNubAtTheBackend() {
    PubNubService.pubnub.setOrigin("127");
    PubNubService.pubnub.setDomain("0.0.1:" + backend.server.getPort());
    // Cache busting is turned off so requests keep using the origin set above.
    PubNubService.pubnub.setCacheBusting(false);
  }

  @Test
  public void aSlotUpdateReachesTheBoundListener() throws Exception {
    // The slot channel is taken from the slots-groups response, so the test subscribes to the
    // channel the app would use.
    String channel = TornerexRestApi.instance.getSlotsGroups(null).getChannel();
    ServiceController<PubNubService> service = bindAndSubscribe(channel);
    try {
      // next_message_in is 12 here and is checked on the parsed Slot below.
      publish(channel, "{\"id\":\"slot-1\",\"template\":\"auction\",\"next_message_in\":12}");

      Backend.waitFor(() -> !received.isEmpty());
      Slot slot = received.get(0).getParcelableExtra(PubNubService.EXTRA_SLOT);
      assertEquals("slot-1", slot.getSlotId());
      assertEquals(12, slot.getNextMessageIn());
    } finally {
      service.destroy();
    }
  }

  @Test
  public void aControllerMessageArrivesAsAPubNubMessageOfItsAuction() throws Exception {
    ServiceController<PubNubService> service = bindAndSubscribe("auction-77");
    try {
      publish("auction-77", "{\"controller\":\"lots\",\"action\":\"update\",\"room_id\":\"77\",\"data\":{\"id\":\"101\",\"title\":\"Canvas Weekender Bag\"}}");

      Backend.waitFor(() -> !received.isEmpty());
      Intent update = received.get(0);
      assertEquals("77", update.getStringExtra(PubNubService.EXTRA_AUCTION_ID));
      PubNubMessage message = update.getParcelableExtra(PubNubService.EXTRA_PUBNUB_MESSAGE);
      assertTrue(message.getData().contains("Canvas Weekender Bag"));
      // A controller message carries no slot extra; its auction id comes from room_id.
      assertNull(update.getParcelableExtra(PubNubService.EXTRA_SLOT));
    } finally {
      service.destroy();
    }
  }

  /** As a PubNub-bound screen does: binds the service, listens, subscribes to its channel. */
  private ServiceController<PubNubService> bindAndSubscribe(String channel) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ServiceController<PubNubService> service = Robolectric.buildService(PubNubService.class).create();
    // onBind is called directly, so the Binder is used without a ServiceConnection.
    PubNubService.Binder binder = (PubNubService.Binder) service.get().onBind(new Intent(app, PubNubService.class));
    // The receiver is registered before subscribing so no broadcast can arrive before anyone
    // listens.
    LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter(PubNubService.MESSAGE_ACTION));
    // The wait below skips subscribe calls ending in /0/0, which still carry time token 0. Only
    // once a subscribe with a real token has been seen does the test publish.
    binder.subscribe(channel);
    // the client has its time token and waits for messages
    Backend.waitFor(() -> backend.server.getStore().getRequests().stream()
        .anyMatch(r -> r.startsWith("GET subscribe/") && r.contains(channel) && !r.matches("GET subscribe/[^?]*/0/0(\\?.*)?")));
    return service;
  }

  /** Publishes as the auction server does, through PubNub's publish call. */
  private void publish(String channel, String json) throws Exception {
    // PubNub's REST publish path is publish/<pub key>/<sub
    // key>/<signature>/<channel>/<callback>/<message>, here with fixed keys and 0 for signature
    // and callback. URLEncoder writes spaces as +, so they are replaced by %20 to stay spaces in a
    // path segment.
    URL url = new URL(backend.server.getBaseUrl() + "publish/pub-key/sub-key/0/" + channel + "/0/"
        + URLEncoder.encode(json, "UTF-8").replace("+", "%20"));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try (InputStream in = connection.getInputStream()) {
      // Opening the stream sends the request; any status other than 200 fails the test.
      assertEquals(200, connection.getResponseCode());
    }
  }
}
