// Stand-in for the placement widget SDK's server (not the real one): the SDK's base URL setting
// (roktsdk.baseUrl) points at <backend>/rokt/. Seeded from rokt.json: tag ids, settings, views.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.array;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GET rokt/v1/init, POST rokt/v1/placements, rokt/v1/events and rokt/v1/diagnostics, and the
 * pages the offers link to (GET rokt/pages/{name}). Every v1 call must carry a seeded tag id in
 * the rokt-tag-id header; an event must name a session that placements opened. What is posted
 * is kept: {@link #records}.
 */
public final class RoktRoutes {

  void register(BackendStandIn s) {
    s.route("GET", "rokt/v1/init", r -> Reply.json(seed(r, true).getAsJsonObject("config")));
    s.route("POST", "rokt/v1/placements", this::placements);
    s.route("POST", "rokt/v1/events", this::events);
    s.route("POST", "rokt/v1/diagnostics", this::diagnostics);
    s.route("GET", "rokt/pages/{name}", this::page);
  }

  /** What the SDK posted: "executes", "events" or "diagnostics", oldest first. */
  public static List<JsonObject> records(BackendStandIn server, String kind) {
    Store store = server.getStore();
    List<JsonObject> out = new ArrayList<>();
    synchronized (store) {
      for (JsonElement e : records(store, kind)) {
        out.add(e.getAsJsonObject().deepCopy());
      }
    }
    return out;
  }

  private static JsonArray records(Store store, String kind) {
    JsonElement list = store.docs.get("rokt_" + kind);
    if (list == null) {
      list = new JsonArray();
      store.docs.put("rokt_" + kind, list);
    }
    return list.getAsJsonArray();
  }

  /** The seed (or the document a test set under "rokt"); with checkTag, the caller's tag id must be in it. */
  private static JsonObject seed(Req r, boolean checkTag) throws Failure {
    JsonElement seed = r.store.docs.get("rokt");
    if (seed == null) {
      try {
        String text = r.store.server().readSeed("rokt.json").replace("{{BASE}}", r.store.server().getBaseUrl());
        seed = JsonParser.parseString(text);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      r.store.docs.put("rokt", seed);
    }
    JsonObject doc = seed.getAsJsonObject();
    if (checkTag) {
      String tag = r.header("rokt-tag-id");
      boolean known = false;
      for (JsonElement t : array(doc, "tag_ids")) {
        known |= t.getAsString().equals(tag);
      }
      if (!known) {
        throw new Failure(403, "Unknown tag id: " + tag);
      }
    }
    return doc;
  }

  /** Body {viewName, attributes, placeholders}: a new session and the view's placements for those placeholders. */
  private Reply placements(Req r) throws Failure {
    JsonObject doc = seed(r, true);
    JsonObject body = r.jsonObject();
    String viewName = str(body, "viewName");
    JsonObject view = doc.getAsJsonObject("views").getAsJsonObject(viewName == null ? "" : viewName);
    if (view == null) {
      throw new Failure(404, "No view named " + viewName);
    }
    List<String> wanted = new ArrayList<>();
    for (JsonElement p : array(body, "placeholders")) {
      wanted.add(p.getAsString());
    }
    JsonArray placements = new JsonArray();
    for (JsonElement p : array(view, "placements")) {
      if (wanted.contains(str(p.getAsJsonObject(), "placeholder"))) {
        placements.add(p);
      }
    }
    String sessionId = "session-" + r.store.nextId();
    records(r.store, "executes").add(obj("session_id", sessionId, "tag_id", r.header("rokt-tag-id"),
        "view_name", viewName, "attributes", body.get("attributes"), "placeholders", wanted));
    return Reply.json(obj("sessionId", sessionId, "placements", placements));
  }

  /** Body [{sessionId, eventType, parentGuid, timestamp}, ...]: each kept, for a session placements opened. */
  private Reply events(Req r) throws Failure {
    seed(r, true);
    if (r.json == null || !r.json.isJsonArray()) {
      throw new Failure(400, "A JSON array of events is required.");
    }
    List<JsonObject> accepted = new ArrayList<>();
    for (JsonElement e : r.json.getAsJsonArray()) {
      JsonObject event = e.getAsJsonObject().deepCopy();
      if (!sessionKnown(r, str(event, "sessionId"))) {
        throw new Failure(422, "Unknown session: " + str(event, "sessionId"));
      }
      event.addProperty("tag_id", r.header("rokt-tag-id"));
      accepted.add(event);
    }
    for (JsonObject event : accepted) {
      records(r.store, "events").add(event);
    }
    return Reply.json(obj("received", accepted.size()));
  }

  private static boolean sessionKnown(Req r, String sessionId) {
    for (JsonElement e : records(r.store, "executes")) {
      if (e.getAsJsonObject().get("session_id").getAsString().equals(sessionId)) {
        return true;
      }
    }
    return false;
  }

  /** Body {code, stackTrace, sessionId}: kept as it came. */
  private Reply diagnostics(Req r) throws Failure {
    seed(r, true);
    JsonObject report = r.jsonObject().deepCopy();
    if (str(report, "code") == null) {
      throw new Failure(422, "A diagnostic needs a code.");
    }
    report.addProperty("tag_id", r.header("rokt-tag-id"));
    records(r.store, "diagnostics").add(report);
    return Reply.json(obj("received", 1));
  }

  private Reply page(Req r) throws Failure {
    JsonObject page = seed(r, false).getAsJsonObject("pages").getAsJsonObject(r.var(0));
    if (page == null) {
      throw new Failure(404, "No page named " + r.var(0));
    }
    return Reply.text("text/html", "<html><head><title>" + str(page, "title") + "</title></head><body><h1>"
        + str(page, "title") + "</h1>" + str(page, "body") + "</body></html>");
  }
}
