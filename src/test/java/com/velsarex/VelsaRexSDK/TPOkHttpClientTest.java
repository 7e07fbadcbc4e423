/*
 * Runs TPOkHttpClient against the Backend rule's server in two modes chosen by a system property.
 * With no accelerator address requests go straight out; with one, the client's delegate gets a
 * local proxy that relays them. Relayed responses carry an X-VelsaRex-ConnID header, which is how
 * each test tells the path taken. acceleratedClient sets the property and waits for the proxy and
 * a ready control channel. The @After step clears it and waits for the proxy to go.
 */
package com.velsarex.VelsaRexSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The acceleration SDK's OkHttp client, set up as the older REST client sets it up, against the
 * backend stand-in: straight through without an accelerator, through the local proxy with one.
 */
@RunWith(TornerexTestRunner.class)
public class TPOkHttpClientTest {
  @Rule public Backend backend = new Backend();
  @Rule public TemporaryFolder cacheDir = new TemporaryFolder();

  /** Each test leaves acceleration off, as a new process starts, so the next one waits for its own. */
  @After
  public void noAccelerator() {
    // refresh() makes the SDK read the cleared property again; the proxy has gone once getProxy
    // returns null.
    System.clearProperty(VelsaRexSDKPvt.ACCELERATOR_PROPERTY);
    VelsaRexSDKPvt.refresh();
    Backend.waitFor(() -> VelsaRexSDKPvt.getProxy() == null);
  }

  private TPOkHttpClient newClient() throws IOException {
    TPOkHttpClient client = new TPOkHttpClient();
    // 50-second timeouts and a 50 MB (52,428,800-byte) cache in a temporary folder, as the older
    // REST client configures them.
    client.setConnectTimeout(50, TimeUnit.SECONDS);
    client.setReadTimeout(50, TimeUnit.SECONDS);
    client.setCache(new Cache(cacheDir.newFolder("HttpCache"), 50 * 1024 * 1024));
    return client;
  }

  private TPOkHttpClient acceleratedClient() throws IOException {
    // The accelerator address is the backend's own port, so the relayed and direct paths reach the
    // same server.
    System.setProperty(VelsaRexSDKPvt.ACCELERATOR_PROPERTY, "127.0.0.1:" + backend.server.getPort());
    TPOkHttpClient client = newClient();
    // Both conditions must hold before the client is returned: a proxy set on the delegate and a
    // ready control channel.
    Backend.waitFor(() -> client.delegate.getProxy() != null && TPControlChannelStateMachine.getInstance().isReady());
    return client;
  }

  private Response get(TPOkHttpClient client, String path) throws IOException {
    return client.newCall(new Request.Builder().url(backend.server.getBaseUrl() + path).build()).execute();
  }

  @Test
  public void withoutAnAcceleratorRequestsGoStraightToTheBackend() throws Exception {
    Response response = get(newClient(), "health");

    assertEquals(200, response.code());
    assertEquals("OK", response.body().string());
    // No ConnID header and exactly one logged request show the request went direct.
    assertNull(response.header("X-VelsaRex-ConnID"));
    assertEquals(Arrays.asList("GET health"), backend.server.getStore().getRequests());
  }

  @Test
  public void withAnAcceleratorTheLocalProxyRelaysTheRequest() throws Exception {
    TPOkHttpClient client = acceleratedClient();
    InetSocketAddress proxy = (InetSocketAddress) client.delegate.getProxy().address();
    // The proxy listens on loopback.
    assertEquals("127.0.0.1", proxy.getHostString());

    Response response = get(client, "timezones");

    assertEquals(200, response.code());
    assertTrue(response.body().string().contains("\"Alaska\""));
    assertNotNull(response.header("X-VelsaRex-ConnID"));
    // The server still logs a single request, so the proxy relays it without adding one.
    assertEquals(Arrays.asList("GET timezones"), backend.server.getStore().getRequests());
  }

  @Test
  public void withAnAcceleratorABodyBeyondAsciiArrivesAsSent() throws Exception {
    TPOkHttpClient client = acceleratedClient();
    // The é characters in a UTF-8 body show whether the relay keeps the bytes intact; the stored
    // analytics event is read back below.
    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
        "{\"lot_viewed\":[{\"title\":\"Café crème\"}]}");

    Response response = client.newCall(new Request.Builder().url(backend.server.getBaseUrl() + "analytics/")
        .post(body).build()).execute();

    assertEquals(200, response.code());
    assertNotNull(response.header("X-VelsaRex-ConnID"));
    assertEquals("Café crème", backend.server.getStore().getRecords("analytics_events").get(0)
        .getAsJsonObject("event").get("title").getAsString());
  }

  @Test
  public void a502OnTheAcceleratedPathIsRetriedDirect() throws Exception {
    TPOkHttpClient client = acceleratedClient();
    // A 502 through the proxy makes the client send the request again directly. The server logs
    // two requests, and the final response has no ConnID.
    backend.server.failNext("health", 502, "Bad gateway");

    Response response = get(client, "health");

    assertEquals(200, response.code());
    assertEquals("OK", response.body().string());
    assertNull(response.header("X-VelsaRex-ConnID"));
    assertEquals(Arrays.asList("GET health", "GET health"), backend.server.getStore().getRequests());
  }

  @Test
  public void removingTheAcceleratorSendsTheNextRequestDirect() throws Exception {
    TPOkHttpClient client = acceleratedClient();
    // The property is cleared without refresh(), yet the next request already goes direct, and the
    // proxy is dropped afterwards.
    System.clearProperty(VelsaRexSDKPvt.ACCELERATOR_PROPERTY);

    Response response = get(client, "health");

    assertEquals("OK", response.body().string());
    assertNull(response.header("X-VelsaRex-ConnID"));
    Backend.waitFor(() -> client.delegate.getProxy() == null);
  }
}
