// Stand-in for the app's backend (not the real server): the in-memory state of one
// BackendStandIn, seeded from the JSON files on start, and the JSON it answers with.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.array;
import static com.tornerex.backend.BackendStandIn.flag;
import static com.tornerex.backend.BackendStandIn.num;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in knows. Handlers hold the Store's lock while they run. Seed documents
 * that are served as they are (assets, app config, time zones...) stay in {@link #docs}; tests may
 * replace one with {@link #setDocument}.
 */
public final class Store {

  /** Fields of a user record that the User JSON carries (the record also keeps its password). */
  private static final String[] USER_FIELDS = {"id", "name", "email", "secret", "country", "time_zone",
      "phone_number", "created_at", "facebook_id", "google_id", "needs_bid_warning", "admin", "push_opt_out",
      "lots_won_count", "bids_count", "first_lot_paid_at", "consent_needed", "consent_withdrawn",
      "delinquent", "deadbeat", "deeplink", "avatar_url", "notifications_v2_channel_name", "invitation_code",
      "sign_up_params"};

  private final BackendStandIn server;
  private final SecureRandom random = new SecureRandom();
  private final AtomicLong ids = new AtomicLong(10_000);
  private final long startedAt = System.currentTimeMillis();
  private long clockOffset;

  final Map<String, JsonElement> docs = new HashMap<>();
  final Map<Long, JsonObject> lots = new LinkedHashMap<>();
  final Map<String, JsonObject> users = new LinkedHashMap<>();
  final Map<String, String> sessions = new HashMap<>();
  final Map<String, List<JsonObject>> addresses = new LinkedHashMap<>();
  final Map<String, List<JsonObject>> paymentMethods = new LinkedHashMap<>();
  final Map<String, List<JsonObject>> invoices = new LinkedHashMap<>();
  final Map<String, Map<Long, JsonObject>> alerts = new HashMap<>();
  final Map<String, Set<String>> consents = new HashMap<>();
  final Map<String, List<String>> searches = new HashMap<>();
  final List<JsonObject> liveSlots = new ArrayList<>();
  final List<JsonObject> bids = new ArrayList<>();
  final List<JsonObject> payments = new ArrayList<>();
  /** Payment method nonces the gateway issued: nonce -> {"description"}. */
  final Map<String, JsonObject> nonces = new HashMap<>();
  final List<JsonObject> reports = new ArrayList<>();
  final List<JsonObject> impressions = new ArrayList<>();
  final List<JsonObject> analyticsEvents = new ArrayList<>();
  final List<JsonObject> profilingRequests = new ArrayList<>();
  final List<JsonObject> passwordResets = new ArrayList<>();
  final List<JsonObject> emailConfirmations = new ArrayList<>();
  final List<JsonObject> messages = new ArrayList<>();
  final List<String> requests = new ArrayList<>();

  Store(BackendStandIn server) throws IOException {
    this.server = server;
    for (String name : new String[] {"assets", "app_config", "timezones", "report_reasons", "settings",
        "translations", "search", "pushes", "payments", "pages", "catalogs", "slots"}) {
      docs.put(name, readSeed(name));
    }
    for (JsonElement e : readSeed("lots").getAsJsonArray()) {
      JsonObject lot = e.getAsJsonObject();
      lots.put(num(lot, "id", 0), lot);
    }
    JsonObject people = readSeed("users").getAsJsonObject();
    for (JsonElement e : array(people, "users")) {
      JsonObject u = e.getAsJsonObject();
      u.addProperty("created_at", date(now() - num(u, "created_days_ago", 0) * 86_400_000L));
      if (u.has("first_lot_paid_days_ago")) {
        u.addProperty("first_lot_paid_at", date(now() - num(u, "first_lot_paid_days_ago", 0) * 86_400_000L));
      }
      Set<String> scopes = new LinkedHashSet<>();
      for (JsonElement s : array(u, "consents")) {
        scopes.add(s.getAsString());
      }
      addUser(u, scopes);
    }
    for (JsonElement e : array(people, "addresses")) {
      JsonObject a = e.getAsJsonObject();
      listOf(addresses, str(a, "user_id")).add(a);
    }
    for (JsonElement e : array(people, "payment_methods")) {
      JsonObject m = e.getAsJsonObject();
      listOf(paymentMethods, str(m, "user_id")).add(m);
    }
    for (JsonElement e : array(people, "alerts")) {
      JsonObject a = e.getAsJsonObject();
      alertsOf(str(a, "user_id")).put(num(a, "lot_id", 0), a);
    }
    for (JsonElement e : array(people, "searches")) {
      listOf(searches, str(e.getAsJsonObject(), "user_id")).add(str(e.getAsJsonObject(), "q"));
    }
    for (JsonElement e : readSeed("invoices").getAsJsonArray()) {
      JsonObject seed = e.getAsJsonObject();
      JsonObject inv = newInvoice(str(seed, "user_id"), lot(num(seed, "lot_id", 0)), num(seed, "amount_cents", 0),
          num(seed, "shipping_cents", 0), now() - num(seed, "won_hours_ago", 0) * 3_600_000L,
          now() + num(seed, "cancelable_in_hours", 0) * 3_600_000L);
      inv.addProperty("id", num(seed, "id", 0));
      if (flag(seed, "paid")) {
        inv.addProperty("paid_at", date(now() - num(seed, "won_hours_ago", 0) * 3_600_000L / 2));
      }
    }
    for (JsonElement e : array(doc("slots").getAsJsonObject(), "live")) {
      JsonObject slot = e.getAsJsonObject().deepCopy();
      slot.addProperty("window", window(slot));
      slot.addProperty("sequence", 1);
      liveSlots.add(slot);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Public view for tests and the start command

  /** Replaces a seed document (name without .json, e.g. "app_config") for later requests. */
  public synchronized void setDocument(String name, String json) {
    docs.put(name, JsonParser.parseString(json.replace("{{BASE}}", server.getBaseUrl())));
  }

  /** Moves the stand-in's clock (live lots close, deals expire) without waiting. */
  public synchronized void advanceClock(long seconds) {
    clockOffset += seconds * 1000L;
    tick();
  }

  /** "METHOD path?query" of every request so far, oldest first. */
  public synchronized List<String> getRequests() {
    return new ArrayList<>(requests);
  }

  /** A user's JSON as the API shows it (with secret), found by email; null if none. */
  public synchronized JsonObject findUserByEmail(String email) {
    JsonObject u = userByEmail(email);
    return u == null ? null : userJson(u);
  }

  /** What was posted, for assertions: "bids", "reports", "impressions", "analytics_events",
   *  "profiling", "password_resets", "email_confirmations", "payments", "messages", "addresses",
   *  "payment_methods", "invoices". */
  public synchronized List<JsonObject> getRecords(String kind) {
    switch (kind) {
      case "bids": return new ArrayList<>(bids);
      case "reports": return new ArrayList<>(reports);
      case "impressions": return new ArrayList<>(impressions);
      case "analytics_events": return new ArrayList<>(analyticsEvents);
      case "profiling": return new ArrayList<>(profilingRequests);
      case "password_resets": return new ArrayList<>(passwordResets);
      case "email_confirmations": return new ArrayList<>(emailConfirmations);
      case "payments": return new ArrayList<>(payments);
      case "messages": return new ArrayList<>(messages);
      case "addresses": return flatten(addresses);
      case "payment_methods": return flatten(paymentMethods);
      case "invoices": return flatten(invoices);
      default: throw new IllegalArgumentException("No records named " + kind);
    }
  }

  private static List<JsonObject> flatten(Map<String, List<JsonObject>> byUser) {
    List<JsonObject> out = new ArrayList<>();
    for (List<JsonObject> list : byUser.values()) {
      out.addAll(list);
    }
    return out;
  }

  // ---------------------------------------------------------------------------------------------
  // Seeds, clock, ids

  private JsonElement readSeed(String name) throws IOException {
    String text = server.readSeed(name + ".json").replace("{{BASE}}", server.getBaseUrl());
    return JsonParser.parseString(text);
  }

  BackendStandIn server() {
    return server;
  }

  JsonElement doc(String name) {
    return docs.get(name);
  }

  long now() {
    return System.currentTimeMillis() + clockOffset;
  }

  /** When this store was seeded: live slots and relative seed times count from here. */
  long startedAt() {
    return startedAt;
  }

  long nextId() {
    return ids.incrementAndGet();
  }

  String newSecret() {
    byte[] b = new byte[20];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x));
    }
    return sb.toString();
  }

  /** The date format the app's Gson and DateTimeUtil read: 2024-05-01T10:00:00+0000. */
  static String date(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  static String money(long cents) {
    return String.format(Locale.US, "$%d.%02d", cents / 100, Math.abs(cents % 100));
  }

  /** Whole currency units, as the client reads bid and shipping amounts: 599 cents is 6. */
  static long units(long cents) {
    return (cents + 99) / 100;
  }

  static String plain(long cents) {
    return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
  }

  void logRequest(String line) {
    requests.add(line);
  }

  static <T> List<T> listOf(Map<String, List<T>> map, String key) {
    List<T> list = map.get(key);
    if (list == null) {
      list = new ArrayList<>();
      map.put(key, list);
    }
    return list;
  }

  // ---------------------------------------------------------------------------------------------
  // Users and sessions

  void addUser(JsonObject record, Set<String> scopes) {
    users.put(str(record, "id"), record);
    sessions.put(str(record, "secret"), str(record, "id"));
    consents.put(str(record, "id"), scopes);
  }

  JsonObject userBySecret(String secret) {
    String id = secret == null ? null : sessions.get(secret);
    return id == null ? null : users.get(id);
  }

  JsonObject userByEmail(String email) {
    if (email == null) {
      return null;
    }
    for (JsonObject u : users.values()) {
      if (email.trim().equalsIgnoreCase(str(u, "email"))) {
        return u;
      }
    }
    return null;
  }

  JsonObject userByField(String field, String value) {
    for (JsonObject u : users.values()) {
      if (value != null && value.equals(str(u, field))) {
        return u;
      }
    }
    return null;
  }

  /** New account with its secret; the caller has validated the fields. */
  JsonObject createUser(String name, String email, String password, String country, String timeZone) {
    JsonObject u = obj("id", String.valueOf(nextId()), "name", name, "email", email, "password", password,
        "secret", newSecret(), "country", country == null ? "US" : country, "time_zone", timeZone,
        "created_at", date(now()), "bids_count", 0, "lots_won_count", 0);
    addUser(u, new LinkedHashSet<String>());
    return u;
  }

  /** The User JSON (domain.model.user.User field names), with the live counts and flags. */
  JsonObject userJson(JsonObject record) {
    JsonObject out = new JsonObject();
    for (String f : USER_FIELDS) {
      if (record.has(f)) {
        out.add(f, record.get(f));
      }
    }
    String id = str(record, "id");
    Set<String> scopes = consents.get(id);
    out.addProperty("consent_needed", scopes == null || !scopes.contains("signup"));
    out.addProperty("consent_withdrawn", flag(record, "consent_withdrawn"));
    out.addProperty("needs_bid_warning", num(record, "bids_count", 0) == 0);
    out.addProperty("admin", flag(record, "admin"));
    out.addProperty("push_opt_out", flag(record, "push_opt_out"));
    out.addProperty("delinquent", flag(record, "delinquent") || overdueInvoices(id) > 0);
    out.addProperty("deadbeat", flag(record, "deadbeat"));
    out.addProperty("avatar_url", server.getBaseUrl() + "images/avatars/" + id + ".png");
    out.addProperty("notifications_v2_channel_name", "user-" + id);
    return out;
  }

  // ---------------------------------------------------------------------------------------------
  // Lots

  JsonObject lot(long id) {
    return lots.get(id);
  }

  Map<Long, JsonObject> alertsOf(String userId) {
    Map<Long, JsonObject> map = alerts.get(userId);
    if (map == null) {
      map = new LinkedHashMap<>();
      alerts.put(userId, map);
    }
    return map;
  }

  int alertCount(long lotId) {
    int n = 0;
    for (Map<Long, JsonObject> m : alerts.values()) {
      if (m.containsKey(lotId)) {
        n++;
      }
    }
    return n;
  }

  String imageUrl(long lotId, int index, String style) {
    return server.getBaseUrl() + "images/lots/" + lotId + "/" + index + "/" + style + ".png";
  }

  static final String[] STYLES = {"thumbnail", "square", "medium", "large"};
  static final int[] STYLE_SIZES = {150, 300, 600, 1000};

  JsonObject imageStyles(long lotId, int index) {
    JsonObject styles = new JsonObject();
    for (String s : STYLES) {
      styles.addProperty(s, imageUrl(lotId, index, s));
    }
    return styles;
  }

  /** The deal price while a timed deal runs, else the buy-now price. */
  long priceCents(JsonObject lot) {
    JsonObject deal = lot.getAsJsonObject("timed_deal");
    return deal != null && dealExpiresAt(deal) * 1000 > now() ? num(deal, "deal_price_cents", 0) : num(lot, "buy_now_price_cents", 0);
  }

  long dealExpiresAt(JsonObject deal) {
    return (startedAt + num(deal, "expires_in_hours", 0) * 3_600_000L) / 1000;
  }

  /** The lot JSON (models.lots.Lot), seen by the given user (may be null). */
  JsonObject lotJson(JsonObject lot, JsonObject user) {
    long id = num(lot, "id", 0);
    JsonObject seller = users.get(str(lot, "user_id"));
    List<String> urls = new ArrayList<>();
    for (int i = 0; i < num(lot, "image_count", 1); i++) {
      urls.add(imageUrl(id, i, "large"));
    }
    // facets: {"Color": ["Olive", "Navy"], ...}
    JsonObject facets = new JsonObject();
    JsonObject facetValues = lot.getAsJsonObject("facets");
    if (facetValues != null) {
      for (Map.Entry<String, JsonElement> f : facetValues.entrySet()) {
        facets.add(capitalize(f.getKey()), f.getValue());
      }
    }
    // the special offers are the checkout's upsells
    JsonArray upsells = new JsonArray();
    for (JsonElement u : array(doc("payments").getAsJsonObject(), "upsells")) {
      upsells.add(obj("id", num(u.getAsJsonObject(), "id", 0),
          "description", str(u.getAsJsonObject(), "description") + " for " + money(num(u.getAsJsonObject(), "price_cents", 0))));
    }
    long retail = num(lot, "retail_price_cents", 0);
    long price = priceCents(lot);
    boolean inStock = num(lot, "stock", 0) > 0;
    JsonObject deal = lot.getAsJsonObject("timed_deal");
    JsonObject live = liveSlotOf(id);
    JsonObject out = obj(
        "id", id,
        "product_parent_id", num(lot, "product_parent_id", 0),
        "standard_product_id", num(lot, "standard_product_id", 0),
        "user_id", str(lot, "user_id"),
        "seller_name", seller == null ? null : str(seller, "name"),
        "seller_lots_sold", sellerLotsSold(str(lot, "user_id")),
        "title", str(lot, "title"),
        "description", str(lot, "description"),
        "category", str(lot, "category"),
        "main_image", urls.get(0),
        "image_urls", urls,
        "image", obj("width", 1000, "height", 1000, "styles", imageStyles(id, 0)),
        "colors", lot.get("colors"),
        "sizes", lot.get("sizes"),
        "facets", facets,
        "sizing_ratings", lot.get("sizing_ratings"),
        "ratings_average", lot.get("ratings_average"),
        "ratings_count", lot.get("ratings_count"),
        "currency_code", "USD",
        "retail_price", plain(retail),
        "retail_price_with_symbol", money(retail),
        "buy_now_price", plain(price),
        "buy_now_price_with_symbol", money(price),
        "starting_bid_amount", plain(num(lot, "starting_bid_cents", 0)),
        "starting_bid_amount_with_symbol", money(num(lot, "starting_bid_cents", 0)),
        "shipping_price_with_symbol", money(num(lot, "shipping_price_cents", 0)),
        "show_retail_price", retail > price,
        "you_save_percentage", retail > price ? (100 - price * 100 / retail) + "%" : null,
        "new_guarantee", GUARANTEE,
        "upsells", upsells,
        "can_buy_now", flag(lot, "can_buy_now"),
        "can_currently_buy_now", flag(lot, "can_buy_now") && inStock,
        "hide_reminder", live != null,
        "alert", user != null && alertsOf(str(user, "id")).containsKey(id),
        "alerts_count", num(lot, "alerts_count", 0) + alertCount(id),
        "active", live != null,
        "bid_count", num(lot, "bid_count", 0),
        "current_bid_amount_with_symbol", live == null ? null : money(nextBidCents(lot) - 100),
        "timed_deal", deal == null ? null : obj("claimed", deal.get("claimed"), "expires_at", dealExpiresAt(deal),
            "deal_price", money(num(deal, "deal_price_cents", 0)), "value_price", money(retail)));
    return out;
  }

  static final String GUARANTEE = "Get the item you ordered or your money back. Returns are free within 30 days.";

  /** A lot in the catalog list form (models.catalogs.Catalog.Product). */
  JsonObject productJson(JsonObject lot, JsonObject user) {
    long id = num(lot, "id", 0);
    long retail = num(lot, "retail_price_cents", 0);
    long price = priceCents(lot);
    JsonObject deal = lot.getAsJsonObject("timed_deal");
    boolean dealRunning = deal != null && dealExpiresAt(deal) * 1000 > now();
    return obj(
        "id", id,
        "product_parent_id", num(lot, "product_parent_id", 0),
        "lot_id", id,
        "image", obj("width", 1000, "height", 1000, "styles", imageStyles(id, 0)),
        "discount", retail > 0 ? (int) (100 - price * 100 / retail) : 0,
        "price", money(num(lot, "buy_now_price_cents", 0)),
        "deal_price", dealRunning ? money(price) : null,
        "retail_price", money(retail),
        "rating", String.valueOf(lot.get("ratings_average")),
        "rating_count_str", "(" + lot.get("ratings_count") + ")",
        "sold_count", num(lot, "sold_count", 0) + " sold",
        "claimed", dealRunning ? deal.get("claimed") : null,
        "expires_at", dealRunning ? dealExpiresAt(deal) : null,
        "badge", lot.get("badge"),
        "badge_color", lot.get("badge_color"),
        "actions", true,
        "reminder_count", num(lot, "alerts_count", 0) + alertCount(id),
        "alert", user != null && alertsOf(str(user, "id")).containsKey(id));
  }

  long sellerLotsSold(String sellerId) {
    long n = 0;
    for (JsonObject lot : lots.values()) {
      if (sellerId != null && sellerId.equals(str(lot, "user_id"))) {
        n += num(lot, "sold_count", 0);
      }
    }
    return n;
  }

  static String capitalize(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  // ---------------------------------------------------------------------------------------------
  // Live auction slots: each live slot shows its lots in turn, seconds_per_lot each, from start.

  private long window(JsonObject slot) {
    return (now() - startedAt) / (num(slot, "seconds_per_lot", 180) * 1000L);
  }

  long liveLotId(JsonObject slot) {
    JsonArray ids = array(slot, "lot_ids");
    return ids.get((int) (num(slot, "window", 0) % ids.size())).getAsLong();
  }

  /** Milliseconds when the slot's current lot closes. */
  long closesAt(JsonObject slot) {
    return startedAt + (num(slot, "window", 0) + 1) * num(slot, "seconds_per_lot", 180) * 1000L;
  }

  JsonObject liveSlotOf(long lotId) {
    for (JsonObject slot : liveSlots) {
      if (liveLotId(slot) == lotId) {
        return slot;
      }
    }
    return null;
  }

  /** The lowest amount (cents) the next bid on a live lot may have. */
  long nextBidCents(JsonObject lot) {
    long high = num(lot, "high_bid_cents", 0);
    return high == 0 ? num(lot, "starting_bid_cents", 100) : high + increment(high);
  }

  static long increment(long cents) {
    return cents < 5_000 ? 100 : cents < 20_000 ? 200 : 500;
  }

  /** Closes every live lot whose time is over: the high bidder wins and gets an invoice. */
  void tick() {
    for (JsonObject slot : liveSlots) {
      long current = window(slot);
      while (num(slot, "window", 0) < current) {
        JsonObject lot = lot(liveLotId(slot));
        String winner = str(lot, "high_bidder_id");
        if (winner != null && users.containsKey(winner)) {
          long amount = num(lot, "high_bid_cents", 0);
          JsonObject won = newInvoice(winner, lot, amount, units(num(lot, "shipping_price_cents", 0)) * 100, closesAt(slot),
              closesAt(slot) + 72 * 3_600_000L);
          JsonObject u = users.get(winner);
          u.addProperty("lots_won_count", num(u, "lots_won_count", 0) + 1);
          lot.addProperty("sold_count", num(lot, "sold_count", 0) + 1);
          won.addProperty("slot_id", str(slot, "id"));
        }
        lot.remove("high_bid_cents");
        lot.remove("high_bidder_id");
        lot.addProperty("bid_count", 0);
        slot.addProperty("window", num(slot, "window", 0) + 1);
        slot.addProperty("sequence", num(slot, "sequence", 0) + 1);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Invoices

  JsonObject newInvoice(String userId, JsonObject lot, long amountCents, long shippingCents, long wonAt, long cancelableAt) {
    JsonObject inv = obj("id", nextId(), "user_id", userId, "lot_id", num(lot, "id", 0),
        "amount_cents", amountCents, "shipping_cents", shippingCents, "created_at", date(wonAt),
        "cancelable_at", date(cancelableAt), "paid_at", null);
    listOf(invoices, userId).add(inv);
    return inv;
  }

  /** Invoice JSON (features.payflow.model.Invoice). */
  JsonObject invoiceJson(JsonObject inv) {
    JsonObject lot = lot(num(inv, "lot_id", 0));
    return obj("id", inv.get("id"), "lot_id", inv.get("lot_id"),
        "total", plain(num(inv, "amount_cents", 0) + num(inv, "shipping_cents", 0)),
        "image", imageUrl(num(inv, "lot_id", 0), 0, "square"),
        "paid_at", inv.get("paid_at"),
        "description", lot == null ? null : str(lot, "title"),
        "cancelable_at", inv.get("cancelable_at"));
  }

  List<JsonObject> unpaidInvoices(String userId) {
    List<JsonObject> out = new ArrayList<>();
    List<JsonObject> all = invoices.get(userId);
    for (JsonObject inv : all == null ? Collections.<JsonObject>emptyList() : all) {
      if (inv.get("paid_at").isJsonNull()) {
        out.add(inv);
      }
    }
    return out;
  }

  int overdueInvoices(String userId) {
    int n = 0;
    for (JsonObject inv : unpaidInvoices(userId)) {
      if (parseDate(str(inv, "cancelable_at")) < now()) {
        n++;
      }
    }
    return n;
  }

  static long parseDate(String s) {
    try {
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s).getTime();
    } catch (Exception e) {
      throw new UncheckedIOException(new IOException("Bad date " + s));
    }
  }
}
