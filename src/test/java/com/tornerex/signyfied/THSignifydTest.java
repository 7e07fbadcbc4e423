package com.tornerex.signyfied;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsalio.TrustDefender.internal.Profiler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.tornerex.TornerexTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(TornerexTestRunner.class)
public class THSignifydTest {
  private final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
  private HttpServer server;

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
    Timber.uprootAll();
    System.clearProperty(Profiler.SERVER_URL_PROPERTY);
    if (server != null) {
      server.stop(0);
    }
  }

  private String completion() throws InterruptedException {
    for (String m; (m = logs.poll(15, TimeUnit.SECONDS)) != null; ) {
      if (m.startsWith("Trust Defender Complete")) {
        return m;
      }
    }
    return null;
  }

  @Test
  public void setupPostsAProfileAndTheNotifierGetsItsResult() throws Exception {
    BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/fp/clear.png", exchange -> {
      try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
        requests.add(exchange.getRequestMethod() + " " + URLDecoder.decode(readAll(in), "UTF-8"));
      }
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    System.setProperty(Profiler.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

    THSignifyd.setup(RuntimeEnvironment.getApplication());

    String request = requests.poll(15, TimeUnit.SECONDS);
    assertTrue(request, request.startsWith("POST "));
    assertTrue(request, request.contains("org_id=YOUR_ORG_ID"));
    assertTrue(request, request.contains("session_id=8743-"));
    String done = completion();
    assertTrue(done, done.matches("Trust Defender Complete : 8743-\\S+ -- Status : OK -- DESC : Okay"));
  }

  @Test
  public void anUnreachableServerGivesAConnectionError() throws Exception {
    int port;
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    System.setProperty(Profiler.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port);

    THSignifyd.setup(RuntimeEnvironment.getApplication());

    String done = completion();
    assertTrue(done, done.contains("-- Status : CONNECTION_ERROR -- DESC : "));
  }

  private static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
