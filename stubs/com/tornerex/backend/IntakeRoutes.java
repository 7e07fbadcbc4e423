// Stand-in for the app's backend (not the real server): analytics events, impressions, device
// profiling, badges, messages, health, and the images and web pages the API's URLs point to.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.num;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

/**
 * Registers routes on BackendStandIn that mostly record what the client sends: analytics events,
 * impressions and device profiling posts go into the Store's lists with the caller's id (when one
 * can be found) and the Store's clock time. Profiling bodies sent with gzip Content-Encoding are
 * unzipped first. The badge list is the user's unpaid invoices, minus identifiers held in the
 * user's badge_cleared array. Clearing appends to that array and answers with the new list. Images
 * are PNGs drawn on the fly, with their color derived from the lot and index or from the path, so
 * the same URL yields the same picture. Pages are HTML built from the "pages" seed or from a
 * seller's lots.
 */
final class IntakeRoutes {

  void register(BackendStandIn s) {
    s.route("POST", "analytics/", this::analytics);
    s.route("POST", "impressions/bulk_create.json", this::impressions);
    // Older client: a slot's own impression URL (impressions/slots/<id>.json).
    s.routeTail("POST", "impressions/", r -> {
      r.store.impressions.add(obj("url", "impressions/" + r.var(0), "user_id", userId(r), "at", Store.date(r.store.now())));
      return Reply.json(obj("status", "ok"));
    });
    // TrustDefender's device profile (trustdefender.fpServerUrl points it here): its gzipped
    // form is kept, unzipped, with its query and headers (Store records "profiling").
    s.route("POST", "fp/clear.png", this::profiling);
    s.route("GET", "badge_notifications.json", this::badge);
    s.route("POST", "badge_notifications/clear.json", this::clearBadge);
    s.route("POST", "inbox_messages.json", this::message);
    s.route("GET", "health", r -> Reply.text("text/plain", "OK"));
    s.routeTail("GET", "images/", this::image);
    s.route("GET", "pages/{name}", this::page);
    s.route("GET", "users/{id}", this::sellerPage);
  }

  private static String userId(Req r) {
    JsonObject user = r.optionalUser();
    return user == null ? null : str(user, "id");
  }

  /** Body {"<key>": [event, ...]}: every event is kept with its key and the caller. */
  private Reply analytics(Req r) throws Failure {
    JsonObject body = r.jsonObject();
    int n = 0;
    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
      if (!e.getValue().isJsonArray()) {
        throw new Failure(422, "Expected a list of events under \"" + e.getKey() + "\".");
      }
      for (JsonElement event : e.getValue().getAsJsonArray()) {
        r.store.analyticsEvents.add(obj("key", e.getKey(), "event", event, "user_id", userId(r),
            "received_at", Store.date(r.store.now())));
        n++;
      }
    }
    return Reply.json(obj("received", n));
  }

  /** Body {"impressions": [{viewed_at, lot_id, source, position, total}, ...]}. */
  private Reply impressions(Req r) throws Failure {
    JsonElement list = r.jsonObject().get("impressions");
    if (list == null || !list.isJsonArray()) {
      throw new Failure(422, "Expected {\"impressions\": [...]}.");
    }
    for (JsonElement e : list.getAsJsonArray()) {
      JsonObject copy = e.getAsJsonObject().deepCopy();
      copy.addProperty("user_id", userId(r));
      r.store.impressions.add(copy);
    }
    return Reply.json(obj("created", list.getAsJsonArray().size()));
  }

  private Reply profiling(Req r) throws Failure {
    JsonObject headers = new JsonObject();
    for (Map.Entry<String, String> h : r.headers.entrySet()) {
      headers.addProperty(h.getKey(), h.getValue());
    }
    byte[] body = r.rawBody;
    if ("gzip".equals(r.header("Content-Encoding"))) {
      try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
        body = BackendStandIn.readAll(in);
      } catch (IOException e) {
        throw new Failure(400, "The body is not gzip.");
      }
    }
    r.store.profilingRequests.add(obj("method", r.method, "path", r.path, "query", r.rawQuery,
        "headers", headers, "body", new String(body, StandardCharsets.UTF_8), "at", Store.date(r.store.now())));
    return Reply.json(new JsonObject());
  }

  /** Unpaid invoices the user has not cleared yet. */
  private Reply badge(Req r) throws Failure {
    JsonObject user = r.user();
    JsonArray ids = new JsonArray();
    String cleared = user.has("badge_cleared") ? user.get("badge_cleared").toString() : "[]";
    for (JsonObject inv : r.store.unpaidInvoices(str(user, "id"))) {
      String id = "invoice-" + num(inv, "id", 0);
      if (!cleared.contains("\"" + id + "\"")) {
        ids.add(id);
      }
    }
    // The older client counts the identifiers of this list.
    return Reply.json(ids);
  }

  /** Clears one identifier, or all when none is given. */
  private Reply clearBadge(Req r) throws Failure {
    JsonObject user = r.user();
    JsonArray cleared = user.has("badge_cleared") ? user.getAsJsonArray("badge_cleared") : new JsonArray();
    String only = r.param("identifier");
    for (JsonObject inv : r.store.unpaidInvoices(str(user, "id"))) {
      String id = "invoice-" + num(inv, "id", 0);
      if (only == null || only.equals(id)) {
        cleared.add(id);
      }
    }
    user.add("badge_cleared", cleared);
    return badge(r);
  }

  private Reply message(Req r) throws Failure {
    JsonObject user = r.user();
    String to = r.param("recipient_id");
    String body = r.param("body");
    if (to == null || !r.store.users.containsKey(to)) {
      throw new Failure(404, "No such recipient.");
    }
    if (body == null || body.trim().isEmpty()) {
      throw new Failure(422, "Please write a message.");
    }
    JsonObject m = obj("id", r.store.nextId(), "kind", "inbox", "sender_id", str(user, "id"), "recipient_id", to,
        "body", body, "created_at", Store.date(r.store.now()));
    r.store.messages.add(m);
    return Reply.json(201, m);
  }

  // ---------------------------------------------------------------------------------------------
  // Images: lots/<id>/<n>/<style>.png for each lot image, and the other images the seeds name.

  private Reply image(Req r) throws Failure {
    String path = r.var(0);
    String[] parts = path.split("/");
    int w;
    int h;
    long seed;
    if (parts.length == 4 && parts[0].equals("lots") && parts[3].endsWith(".png")) {
      JsonObject lot;
      int index;
      try {
        lot = r.store.lot(Long.parseLong(parts[1]));
        index = Integer.parseInt(parts[2]);
      } catch (NumberFormatException e) {
        throw new Failure(404, "No such image.");
      }
      int style = java.util.Arrays.asList(Store.STYLES).indexOf(parts[3].substring(0, parts[3].length() - 4));
      if (lot == null || index < 0 || index >= num(lot, "image_count", 1) || style < 0) {
        throw new Failure(404, "No such image.");
      }
      w = h = Store.STYLE_SIZES[style];
      seed = num(lot, "id", 0) * 31 + index;
    } else if (parts.length == 2 && parts[0].equals("avatars") && r.store.users.containsKey(parts[1].replace(".png", ""))) {
      w = h = 150;
      seed = parts[1].hashCode();
    } else if (path.endsWith(".png") && seedsMention(r.store, "images/" + path)) {
      w = parts[0].equals("promos") ? 800 : 300;
      h = parts[0].equals("promos") ? 400 : 300;
      seed = path.hashCode();
    } else {
      throw new Failure(404, "No such image.");
    }
    return new Reply(200, "image/png", png(w, h, seed));
  }

  private static boolean seedsMention(Store st, String imagePath) {
    for (String doc : new String[] {"catalogs", "pushes", "assets", "slots"}) {
      if (st.doc(doc).toString().contains(imagePath)) {
        return true;
      }
    }
    return false;
  }

  /** A w x h PNG in a color picked from seed, with lighter diagonal bands. */
  static byte[] png(int w, int h, long seed) {
    int hue = (int) Math.abs(seed * 2654435761L % 360);
    int[] base = hsvToRgb(hue, 0.45, 0.85);
    int[] light = hsvToRgb(hue, 0.25, 0.95);
    byte[] raw = new byte[h * (w * 3 + 1)];
    int band = Math.max(8, w / 10);
    for (int y = 0, i = 0; y < h; y++) {
      raw[i++] = 0;
      for (int x = 0; x < w; x++) {
        int[] c = ((x + y) / band) % 2 == 0 ? base : light;
        raw[i++] = (byte) c[0];
        raw[i++] = (byte) c[1];
        raw[i++] = (byte) c[2];
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    byte[] buf = new byte[65536];
    while (!deflater.finished()) {
      idat.write(buf, 0, deflater.deflate(buf));
    }
    deflater.end();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
    byte[] ihdr = {(byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
        (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0};
    chunk(out, "IHDR", ihdr);
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    writeInt(out, data.length);
    out.write(t, 0, 4);
    out.write(data, 0, data.length);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    writeInt(out, (int) crc.getValue());
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }

  private static int[] hsvToRgb(int hue, double s, double v) {
    double c = v * s;
    double x = c * (1 - Math.abs((hue / 60.0) % 2 - 1));
    double m = v - c;
    double[][] table = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
    double[] rgb = table[(hue / 60) % 6];
    return new int[] {(int) ((rgb[0] + m) * 255), (int) ((rgb[1] + m) * 255), (int) ((rgb[2] + m) * 255)};
  }

  // ---------------------------------------------------------------------------------------------
  // Web pages opened in the app's web view (settings rows, banners, seller pages)

  private static Reply html(String title, String body) {
    return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
        + "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + escape(title)
        + "</h1>" + body + "</body></html>");
  }

  static String escape(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private Reply page(Req r) throws Failure {
    JsonObject pages = r.store.doc("pages").getAsJsonObject();
    JsonObject page = pages.getAsJsonObject(r.var(0));
    if (page == null) {
      throw new Failure(404, "No such page.");
    }
    return html(str(page, "title"), str(page, "body"));
  }

  /** THConfig.getBaseUrl() + "/users/" + id: the seller's storefront as a web page. */
  private Reply sellerPage(Req r) throws Failure {
    JsonObject seller = r.store.users.get(r.var(0));
    if (seller == null) {
      throw new Failure(404, "No such seller.");
    }
    StringBuilder sb = new StringBuilder("<ul>");
    for (JsonObject lot : r.store.lots.values()) {
      if (r.var(0).equals(str(lot, "user_id"))) {
        sb.append("<li><img src=\"").append(r.store.imageUrl(num(lot, "id", 0), 0, "thumbnail")).append("\" width=\"75\"> ")
            .append(escape(str(lot, "title"))).append(" - ").append(Store.money(r.store.priceCents(lot))).append("</li>");
      }
    }
    return html(str(seller, "name"), "<p>" + r.store.sellerLotsSold(r.var(0)) + " items sold</p>" + sb.append("</ul>"));
  }
}
