package com.tornerex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in over HTTP, as the app's Retrofit clients talk to it. */
public class BackendStandInTest {

  private BackendStandIn backend;

  @Before
  public void start() throws IOException {
    backend = new BackendStandIn(0).start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void signUpThenSignInWithTheSecret() throws IOException {
    Answer signUp = call("POST", "users/sign_up.json", null,
        "user[email]=kim@example.org&user[password]=secret99&user[time_zone]=Europe/Berlin&utm_source=test");
    assertEquals(201, signUp.status);
    String secret = signUp.json().get("secret").getAsString();
    assertFalse(secret.isEmpty());
    assertEquals("kim", signUp.json().get("name").getAsString());

    Answer signIn = call("POST", "users/authenticate.json", null, "email=kim@example.org&password=secret99");
    assertEquals(200, signIn.status);
    assertEquals(secret, signIn.json().get("secret").getAsString());

    // The secret in X-User-Secret names the user; without it a protected call is refused.
    assertEquals(200, call("GET", "mailing_addresses.json", secret, null).status);
    assertEquals(401, call("GET", "mailing_addresses.json", null, null).status);
    Answer reauth = call("POST", "users/authenticate.json", null, "user_secret=" + secret);
    assertEquals("kim@example.org", reauth.json().get("email").getAsString());
  }

  @Test
  public void wrongPasswordAndUnknownUserAnswerErrorBodies() throws IOException {
    Answer wrong = call("POST", "users/authenticate.json", null, "email=demo@shop.example&password=nope");
    assertEquals(401, wrong.status);
    assertTrue(wrong.contentType.startsWith("application/json"));
    assertFalse(wrong.json().getAsJsonObject("error_info").get("message").getAsString().isEmpty());

    assertEquals(404, call("POST", "users/authenticate.json", null, "email=nobody@example.org&password=x").status);
    assertEquals(422, call("POST", "users/sign_up.json", null, "user[email]=not-an-email&user[password]=secret99").status);
  }

  @Test
  public void alertPostedIsReadBack() throws IOException {
    String secret = "demo-secret-0001";
    Answer posted = call("POST", "alerts.json?alert%5Blot_id%5D=103&alert%5Bsource%5D=test&alert%5Bview%5D=test", secret, null);
    assertEquals(200, posted.status);
    assertEquals("103", posted.json().get("lot_id").getAsString());

    Answer list = call("GET", "alerts.json?group=0&page=1&per_page=20", secret, null);
    assertTrue(list.body.contains("\"id\":103"));
    assertTrue(call("GET", "lots/103.json", secret, null).json().get("alert").getAsBoolean());

    assertEquals(200, call("DELETE", "alerts/103.json", secret, null).status);
    assertFalse(call("GET", "lots/103.json", secret, null).json().get("alert").getAsBoolean());
  }

  @Test
  public void bidsFollowTheAuctionRules() throws IOException {
    Answer slots = call("GET", "slots/universal.json", null, null);
    JsonObject slot = slots.json().getAsJsonArray("slots").get(0).getAsJsonObject();
    String lotId = slot.getAsJsonObject("metadata").get("lot_id").getAsString();

    Answer first = call("POST", "bids.json", "sam-secret-0002", "bid[lot_id]=" + lotId + "&bid[amount_local]=100&bid[confirmed]=false");
    assertEquals(201, first.status);
    Answer again = call("POST", "bids.json", "sam-secret-0002", "bid[lot_id]=" + lotId + "&bid[amount_local]=200&bid[confirmed]=false");
    assertEquals("4", again.errorCode);
    Answer high = call("POST", "bids.json", "demo-secret-0001", "bid[lot_id]=" + lotId + "&bid[amount_local]=90000&bid[confirmed]=false");
    assertEquals(422, high.status);
    assertNotNull(high.errorConfirm);
  }

  @Test
  public void unknownPathIs404AndARestartKeepsTheState() throws IOException {
    assertEquals(404, call("GET", "no/such/thing.json", null, null).status);
    call("POST", "users/sign_up.json", null, "user[email]=lee@example.org&user[password]=secret99");
    backend.stop();
    backend.start();
    assertEquals(200, call("POST", "users/authenticate.json", null, "email=lee@example.org&password=secret99").status);
  }

  // ---------------------------------------------------------------------------------------------

  private static final class Answer {
    int status;
    String contentType;
    String body;
    String errorCode;
    String errorConfirm;

    JsonObject json() {
      JsonElement e = JsonParser.parseString(body);
      return e.getAsJsonObject();
    }
  }

  private Answer call(String method, String path, String secret, String form) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
    c.setRequestMethod(method);
    if (secret != null) {
      c.setRequestProperty("X-User-Secret", secret);
    }
    if (form != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = c.getOutputStream()) {
        out.write(form.replace("[", "%5B").replace("]", "%5D").getBytes(StandardCharsets.UTF_8));
      }
    }
    Answer a = new Answer();
    a.status = c.getResponseCode();
    a.contentType = c.getContentType();
    a.errorCode = c.getHeaderField("X-Error-Code");
    a.errorConfirm = c.getHeaderField("X-Error-Confirm");
    InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream();
    a.body = in == null ? "" : new String(BackendStandIn.readAll(in), StandardCharsets.UTF_8);
    c.disconnect();
    return a;
  }
}
