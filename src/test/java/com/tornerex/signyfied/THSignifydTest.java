/*
 * Checks that THSignifyd.setup runs a ThreatMetrix profile and that its completion notifier logs
 * the result through Timber. A Timber tree queues every message, and completion() waits for the
 * "Trust Defender Complete" line. One test profiles against the Backend rule's server and checks
 * the single posted form. The other points the profiler at a port with nothing listening and
 * expects CONNECTION_ERROR.
 */
package com.tornerex.signyfied;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.threatmetrix.TrustDefender.internal.Profiler;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(TornerexTestRunner.class)
public class THSignifydTest {
  /**
   * A blocking queue, since messages arrive from the profiler's thread while the test waits on
   * poll.
   */
  private final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
  @Rule public Backend backend = new Backend();

  @Before
  public void plantTree() {
    Timber.plant(new Timber.Tree() {
      @Override
      protected void log(int priority, String tag, String message, Throwable t) {
        logs.add(message);
      }
    });
  }

  @After
  public void tearDown() {
    // Removes the tree so later tests do not log into this queue.
    Timber.uprootAll();
  }

  private String completion() throws InterruptedException {
    // The 15-second limit applies to each wait between messages. A null return means no completion
    // line came in time.
    for (String m; (m = logs.poll(15, TimeUnit.SECONDS)) != null; ) {
      if (m.startsWith("Trust Defender Complete")) {
        return m;
      }
    }
    return null;
  }

  @Test
  public void setupPostsAProfileAndTheNotifierGetsItsResult() throws Exception {
    THSignifyd.setup(RuntimeEnvironment.getApplication());

    String done = completion();
    assertTrue(done, done.matches("Trust Defender Complete : 8743-\\S+ -- Status : OK -- DESC : Okay"));
    List<JsonObject> profiles = backend.server.getStore().getRecords("profiling");
    assertEquals(1, profiles.size());
    String request = URLDecoder.decode(profiles.get(0).get("body").getAsString(), "UTF-8");
    assertTrue(request, request.contains("org_id=YOUR_ORG_ID"));
    assertTrue(request, request.contains("session_id=8743-"));
  }

  @Test
  public void anUnreachableServerGivesAConnectionError() throws Exception {
    int port;
    // Port 0 picks a free port, and closing the socket leaves it with nothing listening, so
    // connecting to it is refused.
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    // Set before setup so the profiler uses this URL for its request.
    System.setProperty(Profiler.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port);

    THSignifyd.setup(RuntimeEnvironment.getApplication());

    String done = completion();
    assertTrue(done, done.contains("-- Status : CONNECTION_ERROR -- DESC : "));
  }
}
