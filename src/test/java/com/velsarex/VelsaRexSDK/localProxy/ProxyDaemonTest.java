/*
 * Runs a ProxyDaemon for each test on the loopback interface and talks to it over a plain socket.
 * One test opens a CONNECT tunnel to the Backend rule's server and sends a request through it. The
 * other two check that a refused upstream connection, or a request naming no host, ends with the
 * client's connection closed. Each test stops its daemon in a finally block by clearing running
 * and then waking its selector. The 10-second socket timeouts make a stalled proxy fail a read
 * instead of hanging the test.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The local proxy's tunnel, the way an HTTPS request goes through it: a CONNECT request, then
 * the bytes relayed both ways.
 */
@RunWith(TornerexTestRunner.class)
public class ProxyDaemonTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void aConnectRequestIsTunnelledToItsServer() throws Exception {
    ProxyDaemon daemon = new ProxyDaemon();
    String target = "127.0.0.1:" + backend.server.getPort();
    String reply;
    try (Socket socket = new Socket("127.0.0.1", daemon.localPort)) {
      socket.setSoTimeout(10000);
      OutputStream out = socket.getOutputStream();
      InputStream in = socket.getInputStream();
      out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(US_ASCII));
      // The CONNECT reply's status line and headers are consumed up to the blank line, so that
      // readAll afterwards collects only the tunnelled server's reply.
      skipHeaders(in);
      out.write(("GET /health HTTP/1.1\r\nHost: " + target + "\r\nConnection: close\r\n\r\n").getBytes(US_ASCII));
      // Connection: close asks the server to close after its response, and that closing is the end
      // of stream that readAll waits for.
      reply = readAll(in);
    } finally {
      daemon.running = false;
      daemon.selector.wakeup();
    }

    assertTrue(reply, reply.startsWith("HTTP/1.1 200 "));
    assertTrue(reply, reply.endsWith("\r\n\r\nOK"));
    // The backend's store records each request as its method and its path without the leading
    // slash.
    assertEquals(Arrays.asList("GET health"), backend.server.getStore().getRequests());
  }

  @Test
  public void aServerThatRefusesTheConnectionGetsTheClientsConnectionClosed() throws Exception {
    int closedPort;
    // Port 0 binds a free port, and closing that socket at once leaves the port with no listener,
    // so the proxy's connection to it is refused.
    try (ServerSocket server = new ServerSocket(0)) {
      closedPort = server.getLocalPort();
    }
    ProxyDaemon daemon = new ProxyDaemon();
    try (Socket socket = new Socket("127.0.0.1", daemon.localPort)) {
      socket.setSoTimeout(10000);
      // An absolute-form URL names the host for the proxy, unlike the origin-form request in the
      // next test, which gives no host to connect to.
      socket.getOutputStream().write(("GET http://127.0.0.1:" + closedPort + "/health HTTP/1.1\r\n\r\n").getBytes(US_ASCII));

      // A -1 on the first read means the proxy closed the connection without sending back a single
      // byte.
      assertEquals(-1, socket.getInputStream().read());
    } finally {
      daemon.running = false;
      daemon.selector.wakeup();
    }
  }

  @Test
  public void aRequestItCannotParseGetsTheClientsConnectionClosed() throws Exception {
    ProxyDaemon daemon = new ProxyDaemon();
    try (Socket socket = new Socket("127.0.0.1", daemon.localPort)) {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write("GET /health HTTP/1.1\r\n\r\n".getBytes(US_ASCII));

      assertEquals(-1, socket.getInputStream().read());
    } finally {
      daemon.running = false;
      daemon.selector.wakeup();
    }
  }

  private static void skipHeaders(InputStream in) throws IOException {
    int matched = 0;
    byte[] end = "\r\n\r\n".getBytes(US_ASCII);
    while (matched < end.length) {
      int c = in.read();
      if (c < 0) throw new IOException("the proxy closed the connection");
      // On a mismatch the count restarts at 1 if the byte is a CR, else at 0. For example, after
      // "\r\n\r" a second "\r" leaves matched at 1 rather than dropping that possible new start.
      matched = c == end[matched] ? matched + 1 : (c == end[0] ? 1 : 0);
    }
  }

  private static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // With a non-empty buffer, read returns at least one byte or -1 at end of stream, so the loop
    // ends only at end of stream or on a timeout exception.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), US_ASCII);
  }
}
