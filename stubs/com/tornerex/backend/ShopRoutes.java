// Stand-in for the app's backend (not the real server): catalogs, lots, search, reminders
// (alerts), bids, live auction slots, auctions, push modals and item reports.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.array;
import static com.tornerex.backend.BackendStandIn.flag;
import static com.tornerex.backend.BackendStandIn.num;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopRoutes {

  /** Query keys of search.json that are not facet filters. */
  private static final List<String> SEARCH_KEYS = Arrays.asList("q", "query", "catalog_id", "page", "per_page", "sort", "source", "category", "navigation_category");

  void register(BackendStandIn s) {
    s.route("GET", "catalogs/navigation.json", this::catalogGroups);
    s.route("GET", "catalogs/groups.json", this::catalogGroups);
    s.route("GET", "catalogs.json", this::catalogList);
    s.route("GET", "catalogs/search.json", r -> Reply.json(lotList(r, search(r.store, r.param("q"), null, r))));
    s.route("GET", "catalogs/{id}/retrieve.json", this::catalogProducts);
    s.route("GET", "catalogs/{id}.json", this::catalogLots);
    s.route("GET", "search.json", this::search);
    s.route("GET", "search/popular.json", this::popularSearches);
    s.route("GET", "search/auto_complete.json", this::suggestions);
    s.route("GET", "search/filters.json", r -> Reply.json(obj("facets", facets(r.store, new ArrayList<>(r.store.lots.values())))));
    s.route("GET", "lots/{id}.json", r -> Reply.json(r.store.lotJson(lot(r, 0), r.optionalUser())));
    s.route("GET", "similarities/{id}/related_products", this::related);
    s.route("GET", "users/{id}/storefront.json", this::storefront);
    s.route("GET", "users/orders.json", this::orders);

    s.route("POST", "alerts.json", this::createAlert);
    s.route("GET", "alerts.json", this::alerts);
    s.route("GET", "alerts/paginate.json", this::alertsPage);
    s.route("DELETE", "alerts/{id}.json", this::destroyAlert);
    s.route("POST", "bids.json", this::bid);
    s.route("DELETE", "advance_bids/{id}.json", r -> {
      r.user();
      throw new Failure(404, "There is no advance bid on this lot.");
    });

    s.route("GET", "slots/universal.json", this::universalSlots);
    s.route("GET", "slots/groups.json", this::slotGroups);
    s.route("GET", "slots/{id}/refresh.json", this::refreshSlot);
    s.route("GET", "auctions/auctions_with_banners.json", this::auctionsWithBanners);
    s.route("GET", "auctions/{id}.json", r -> Reply.json(auctionJson(r, auction(r))));
    s.route("GET", "auctions/{id}/lots.json", r -> Reply.json(lotList(r, auctionLots(r, auction(r), false))));
    s.route("GET", "auctions/{id}/upcoming_lots.json", r -> Reply.json(lotList(r, auctionLots(r, auction(r), true))));
    s.route("POST", "auctions/{id}/rsvp.json", this::rsvp);

    s.route("GET", "pushes/{id}.json", this::pushModal);
    s.route("GET", "reports/reasons_local.json", r -> Reply.json(r.store.doc("report_reasons")));
    s.route("GET", "reports/reasons.json", this::reasonTexts);
    s.route("POST", "reports.json", this::report);
  }

  // ---------------------------------------------------------------------------------------------
  // Catalogs and lots

  private static JsonObject lot(Req r, int var) throws Failure {
    JsonObject lot = r.store.lot(r.longVar(var));
    if (lot == null) {
      throw new Failure(404, "This item is no longer available.");
    }
    return lot;
  }

  private static JsonArray lotList(Req r, List<JsonObject> lots) {
    JsonArray out = new JsonArray();
    JsonObject user = r.optionalUser();
    for (JsonObject lot : lots) {
      out.add(r.store.lotJson(lot, user));
    }
    return out;
  }

  private static List<JsonObject> lotsOf(Store st, JsonArray ids) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement id : ids) {
      JsonObject lot = st.lot(id.getAsLong());
      if (lot != null) {
        out.add(lot);
      }
    }
    return out;
  }

  private static <T> List<T> page(List<T> all, Long page, Long perPage, int defaultPerPage) {
    int size = perPage == null || perPage <= 0 ? defaultPerPage : perPage.intValue();
    int from = (int) Math.max(0, ((page == null || page < 1 ? 1 : page) - 1) * size);
    return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
  }

  private static JsonObject catalog(Store st, String idOrKey) {
    for (JsonElement g : array(st.doc("catalogs").getAsJsonObject(), "groups")) {
      for (JsonElement c : array(g.getAsJsonObject(), "catalogs")) {
        JsonObject cat = c.getAsJsonObject();
        if (idOrKey.equals(str(cat, "id")) || idOrKey.equals(str(cat, "key"))) {
          return cat;
        }
      }
    }
    return null;
  }

  private static JsonObject catalogItem(Store st, JsonObject cat) {
    String promo = str(cat, "promo_image");
    Long dealHours = cat.has("deal_until_in_hours") ? num(cat, "deal_until_in_hours", 0) : null;
    return obj("id", str(cat, "id"), "key", str(cat, "key"), "title", str(cat, "title"),
        "deal_until", dealHours == null ? null : Store.date(st.now() + dealHours * 3_600_000L),
        "promo_images", promo == null ? Collections.emptyList()
            : Collections.singletonList(obj("id", str(cat, "id") + "-promo", "url", promo, "base", promo)),
        "auction_title", null, "auction_starts_at", null, "performance_based", false,
        "lots_count", array(cat, "lot_ids").size());
  }

  private Reply catalogGroups(Req r) {
    JsonArray out = new JsonArray();
    for (JsonElement g : array(r.store.doc("catalogs").getAsJsonObject(), "groups")) {
      JsonArray items = new JsonArray();
      for (JsonElement c : array(g.getAsJsonObject(), "catalogs")) {
        items.add(catalogItem(r.store, c.getAsJsonObject()));
      }
      out.add(obj("name", str(g.getAsJsonObject(), "name"), "expandable", flag(g.getAsJsonObject(), "expandable"),
          "catalogs", items));
    }
    return Reply.json(out);
  }

  private Reply catalogList(Req r) {
    JsonArray out = new JsonArray();
    for (JsonElement g : array(r.store.doc("catalogs").getAsJsonObject(), "groups")) {
      for (JsonElement c : array(g.getAsJsonObject(), "catalogs")) {
        out.add(catalogItem(r.store, c.getAsJsonObject()));
      }
    }
    return Reply.json(out);
  }

  private JsonObject catalogOr404(Req r) throws Failure {
    JsonObject cat = catalog(r.store, r.var(0));
    if (cat == null) {
      throw new Failure(404, "No such catalog: " + r.var(0));
    }
    return cat;
  }

  /** catalogs/{id}/retrieve.json?per_page=&page=: a page of products (Catalog.Product). */
  private Reply catalogProducts(Req r) throws Failure {
    JsonObject cat = catalogOr404(r);
    JsonArray out = new JsonArray();
    JsonObject user = r.optionalUser();
    for (JsonObject lot : page(lotsOf(r.store, array(cat, "lot_ids")), r.longParam("page"), r.longParam("per_page"), 50)) {
      out.add(r.store.productJson(lot, user));
    }
    return Reply.json(out);
  }

  /** Older client: catalogs/{id}.json, a list of lots, or {auction, lots} with as_hash=true. */
  private Reply catalogLots(Req r) throws Failure {
    JsonObject cat = catalogOr404(r);
    JsonArray lots = lotList(r, page(lotsOf(r.store, array(cat, "lot_ids")), r.longParam("page"), null, 50));
    return Reply.json("true".equals(r.param("as_hash")) ? obj("auction", null, "lots", lots) : lots);
  }

  private Reply related(Req r) throws Failure {
    JsonObject lot = lot(r, 0);
    boolean bySeller = "seller".equals(r.param("context"));
    List<JsonObject> same = new ArrayList<>();
    List<JsonObject> rest = new ArrayList<>();
    for (JsonObject other : r.store.lots.values()) {
      if (other == lot) {
        continue;
      }
      String key = bySeller ? "user_id" : "category";
      (String.valueOf(str(other, key)).equals(str(lot, key)) ? same : rest).add(other);
    }
    if (!bySeller) {
      same.addAll(rest);
    }
    return Reply.json(obj("related", lotList(r, same.subList(0, Math.min(10, same.size())))));
  }

  private Reply storefront(Req r) throws Failure {
    String seller = r.var(0);
    if (!r.store.users.containsKey(seller)) {
      throw new Failure(404, "No such seller.");
    }
    List<JsonObject> lots = new ArrayList<>();
    for (JsonObject lot : r.store.lots.values()) {
      if (seller.equals(str(lot, "user_id"))) {
        lots.add(lot);
      }
    }
    return Reply.json(lotList(r, lots));
  }

  /** Older client: the user's won lots, unpaid and paid. */
  private Reply orders(Req r) throws Failure {
    JsonObject user = r.user();
    List<JsonObject> unpaid = new ArrayList<>();
    List<JsonObject> paid = new ArrayList<>();
    for (JsonObject inv : Store.listOf(r.store.invoices, str(user, "id"))) {
      JsonObject lot = r.store.lot(num(inv, "lot_id", 0));
      if (lot != null) {
        (inv.get("paid_at").isJsonNull() ? unpaid : paid).add(lot);
      }
    }
    Long p = r.longParam("page");
    Long per = r.longParam("per_page");
    return Reply.json(obj("unpaid", lotList(r, page(unpaid, p, per, 20)), "paid", lotList(r, page(paid, p, per, 20))));
  }

  // ---------------------------------------------------------------------------------------------
  // Search

  /** Lots whose title, description, category or facets contain q, in catalog catalogId. */
  private static List<JsonObject> search(Store st, String q, String catalogId, Req r) throws Failure {
    List<JsonObject> pool;
    if (catalogId != null) {
      JsonObject cat = catalog(st, catalogId);
      if (cat == null) {
        throw new Failure(404, "No such catalog: " + catalogId);
      }
      pool = lotsOf(st, array(cat, "lot_ids"));
    } else {
      pool = new ArrayList<>(st.lots.values());
    }
    List<JsonObject> out = new ArrayList<>();
    String needle = q == null ? "" : q.trim().toLowerCase(Locale.US);
    for (JsonObject lot : pool) {
      String hay = (str(lot, "title") + " " + str(lot, "description") + " " + str(lot, "category") + " "
          + lot.get("facets")).toLowerCase(Locale.US);
      boolean match = true;
      for (String word : needle.split("\\s+")) {
        match &= hay.contains(word);
      }
      if (match) {
        out.add(lot);
      }
    }
    return out;
  }

  private static JsonArray facets(Store st, List<JsonObject> lots) {
    Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
    for (JsonObject lot : lots) {
      JsonObject f = lot.getAsJsonObject("facets");
      if (f == null) {
        continue;
      }
      for (Map.Entry<String, JsonElement> e : f.entrySet()) {
        Map<String, Integer> values = counts.get(e.getKey());
        if (values == null) {
          values = new LinkedHashMap<>();
          counts.put(e.getKey(), values);
        }
        for (JsonElement v : e.getValue().getAsJsonArray()) {
          Integer n = values.get(v.getAsString());
          values.put(v.getAsString(), n == null ? 1 : n + 1);
        }
      }
    }
    JsonArray out = new JsonArray();
    for (Map.Entry<String, Map<String, Integer>> e : counts.entrySet()) {
      JsonArray values = new JsonArray();
      for (Map.Entry<String, Integer> v : e.getValue().entrySet()) {
        values.add(obj("key", v.getKey(), "text", v.getKey(), "count", v.getValue()));
      }
      out.add(obj("key", e.getKey(), "text", Store.capitalize(e.getKey()), "values", values, "free_form", false));
    }
    return out;
  }

  /** search.json: q, catalog_id, page, per_page, and facet filters (color=Black, size=M...). */
  /** The words come as q, or as query (the app's search screens). */
  private Reply search(Req r) throws Failure {
    String q = r.param("q") != null ? r.param("q") : r.param("query");
    List<JsonObject> found = search(r.store, q, r.param("catalog_id"), r);
    List<JsonObject> filtered = new ArrayList<>();
    for (JsonObject lot : found) {
      boolean keep = true;
      for (Map.Entry<String, String> p : r.allParams().entrySet()) {
        if (SEARCH_KEYS.contains(p.getKey()) || p.getValue().isEmpty()) {
          continue;
        }
        JsonObject f = lot.getAsJsonObject("facets");
        JsonElement values = f == null ? null : f.get(p.getKey());
        keep &= values != null && values.toString().toLowerCase(Locale.US).contains("\"" + p.getValue().toLowerCase(Locale.US) + "\"");
      }
      if (keep) {
        filtered.add(lot);
      }
    }
    JsonObject user = r.optionalUser();
    if (user != null && q != null) {
      List<String> mine = Store.listOf(r.store.searches, str(user, "id"));
      mine.remove(q.trim());
      mine.add(q.trim());
    }
    String text = filtered.size() + (filtered.size() == 1 ? " result" : " results") + (q == null ? "" : " for \"" + q.trim() + "\"");
    return Reply.json(obj("facets", facets(r.store, found), "lots",
        lotList(r, page(filtered, r.longParam("page"), r.longParam("per_page"), 20)), "total", filtered.size(), "text", text));
  }

  private Reply popularSearches(Req r) {
    JsonObject user = r.optionalUser();
    List<String> mine = new ArrayList<>(user == null ? Collections.<String>emptyList() : Store.listOf(r.store.searches, str(user, "id")));
    Collections.reverse(mine);
    return Reply.json(obj("recent_popular", r.store.doc("search").getAsJsonObject().get("popular"),
        "recent_user_searches", mine.subList(0, Math.min(5, mine.size()))));
  }

  /** [{label, detail}]: lot titles and popular terms containing q. */
  private Reply suggestions(Req r) throws Failure {
    String q = r.param("q") == null ? r.param("term") : r.param("q");
    if (q == null) {
      throw new Failure(422, "q is required.");
    }
    JsonArray out = new JsonArray();
    String needle = q.trim().toLowerCase(Locale.US);
    for (JsonElement term : array(r.store.doc("search").getAsJsonObject(), "popular")) {
      if (term.getAsString().contains(needle)) {
        out.add(obj("label", term.getAsString(), "detail", "Popular search"));
      }
    }
    for (JsonObject lot : r.store.lots.values()) {
      if (out.size() < 8 && str(lot, "title").toLowerCase(Locale.US).contains(needle)) {
        out.add(obj("label", str(lot, "title"), "detail", "in " + Store.capitalize(str(lot, "category"))));
      }
    }
    return Reply.json(out);
  }

  // ---------------------------------------------------------------------------------------------
  // Reminders (alerts)

  /**
   * POST alerts.json: query alert[lot_id] (with alert[source], alert[view]) or lot_id and
   * product_parent_id. Answers the alert (models.catalogs.CatalogAlert).
   */
  private Reply createAlert(Req r) throws Failure {
    JsonObject user = r.user();
    Long lotId = r.longParam("alert[lot_id]") != null ? r.longParam("alert[lot_id]") : r.longParam("lot_id");
    if (lotId == null) {
      Long parent = r.longParam("product_parent_id");
      for (JsonObject lot : r.store.lots.values()) {
        if (parent != null && num(lot, "product_parent_id", -1) == parent) {
          lotId = num(lot, "id", 0);
        }
      }
    }
    if (lotId == null) {
      throw new Failure(422, "alert[lot_id] is required.");
    }
    JsonObject lot = r.store.lot(lotId);
    if (lot == null) {
      throw new Failure(404, "This item is no longer available.");
    }
    Map<Long, JsonObject> mine = r.store.alertsOf(str(user, "id"));
    JsonObject alert = mine.get(lotId);
    if (alert == null) {
      alert = obj("id", r.store.nextId(), "lot_id", lotId, "user_id", str(user, "id"),
          "source", r.param("alert[source]"), "view", r.param("alert[view]"), "created_at", Store.date(r.store.now()));
      mine.put(lotId, alert);
    }
    return Reply.json(alertJson(alert));
  }

  private static JsonObject alertJson(JsonObject alert) {
    return obj("id", String.valueOf(alert.get("id") == null ? alert.get("lot_id") : alert.get("id")),
        "lot_id", String.valueOf(num(alert, "lot_id", 0)), "user_id", str(alert, "user_id"));
  }

  private Reply destroyAlert(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject alert = r.store.alertsOf(str(user, "id")).remove(r.longVar(0));
    if (alert == null) {
      throw new Failure(404, "You have no reminder for this item.");
    }
    return Reply.json(alertJson(alert));
  }

  /** The user's reminded lots in groups: live now, coming up (in an auction), other. */
  private static List<List<JsonObject>> alertGroups(Req r, JsonObject user) {
    List<List<JsonObject>> groups = Arrays.asList(new ArrayList<JsonObject>(), new ArrayList<JsonObject>(),
        new ArrayList<JsonObject>());
    for (Long id : r.store.alertsOf(str(user, "id")).keySet()) {
      JsonObject lot = r.store.lot(id);
      if (lot == null) {
        continue;
      }
      boolean upcoming = false;
      for (JsonElement up : array(r.store.doc("slots").getAsJsonObject(), "upcoming")) {
        upcoming |= num(up.getAsJsonObject(), "lot_id", 0) == id;
      }
      groups.get(r.store.liveSlotOf(id) != null ? 0 : upcoming ? 1 : 2).add(lot);
    }
    return groups;
  }

  private static final String[] GROUP_TITLES = {"Live now", "Coming up", "Your reminders"};

  /** alerts.json?group=&per_page= gives groups; with page= a flat page of group n (0 = all). */
  private Reply alerts(Req r) throws Failure {
    JsonObject user = r.user();
    List<List<JsonObject>> groups = alertGroups(r, user);
    int total = groups.get(0).size() + groups.get(1).size() + groups.get(2).size();
    Long perPage = r.longParam("per_page");
    if (r.param("page") == null) {
      JsonArray out = new JsonArray();
      for (int i = 0; i < groups.size(); i++) {
        if (!groups.get(i).isEmpty()) {
          out.add(obj("title", GROUP_TITLES[i], "lots", lotList(r, page(groups.get(i), 1L, perPage, 20))));
        }
      }
      return Reply.json(obj("total", total, "groups", out));
    }
    Long group = r.longParam("group");
    List<JsonObject> lots = new ArrayList<>();
    for (int i = 0; i < groups.size(); i++) {
      if (group == null || group == 0 || group == i + 1) {
        lots.addAll(groups.get(i));
      }
    }
    return Reply.json(obj("total", lots.size(), "lots", lotList(r, page(lots, r.longParam("page"), perPage, 20))));
  }

  private Reply alertsPage(Req r) throws Failure {
    JsonObject user = r.user();
    List<JsonObject> lots = new ArrayList<>();
    for (List<JsonObject> g : alertGroups(r, user)) {
      lots.addAll(g);
    }
    return Reply.json(obj("total", lots.size(), "lots", lotList(r, page(lots, r.longParam("page"), r.longParam("per_page"), 50))));
  }

  // ---------------------------------------------------------------------------------------------
  // Bids

  /**
   * Outbid (2) and already the high bidder (4) show on the slot itself; the other errors carry
   * their message for the app to show: one that closes itself (1, 3) or one to acknowledge.
   */
  private static Failure bidError(int code, String message) {
    Failure failure = new Failure(422, message).header("X-Error-Code", String.valueOf(code));
    if (code == 1 || code == 3) {
      failure.header("X-Error-Obtrusive", message);
    } else if (code != 2 && code != 4) {
      failure.header("X-Error-Acknowledge", message);
    }
    return failure;
  }

  /** Amount in whole currency units, as cents: "16" and "16.00" are $16.00. */
  private static long cents(String amount) throws Failure {
    try {
      return amount.contains(".") ? Math.round(Double.parseDouble(amount) * 100) : Long.parseLong(amount.trim()) * 100;
    } catch (RuntimeException e) {
      throw bidError(3, "Please enter a valid bid amount.");
    }
  }

  /**
   * bid[lot_id], bid[amount_local] (whole units), bid[confirmed], bid[country]. Errors carry the
   * X-Error-Code numbers of model.net.BidError; a bid far above the next amount needs
   * bid[confirmed] and otherwise answers X-Error-Confirm.
   */
  private Reply bid(Req r) throws Failure {
    JsonObject user = r.user();
    String lotParam = r.param("bid[lot_id]");
    if (lotParam == null) {
      throw new Failure(422, "bid[lot_id] is required.");
    }
    JsonObject lot;
    try {
      lot = r.store.lot(Long.parseLong(lotParam.trim()));
    } catch (NumberFormatException e) {
      lot = null;
    }
    if (lot == null) {
      throw new Failure(404, "This item is no longer available.");
    }
    JsonObject slot = r.store.liveSlotOf(num(lot, "id", 0));
    if (slot == null) {
      throw bidError(1, "This item is not taking bids right now.");
    }
    String userId = str(user, "id");
    if (userId.equals(str(lot, "user_id"))) {
      throw bidError(5, "You can't bid on your own item.");
    }
    if (flag(user, "deadbeat")) {
      throw bidError(9, "Your account can't bid. Please contact support.");
    }
    if (flag(user, "delinquent") || r.store.overdueInvoices(userId) > 0) {
      throw bidError(8, "Please pay for your won items before bidding again.");
    }
    String amountParam = r.param("bid[amount_local]");
    if (amountParam == null) {
      throw bidError(3, "Please enter a bid amount.");
    }
    long amount = cents(amountParam);
    long high = num(lot, "high_bid_cents", 0);
    long next = r.store.nextBidCents(lot);
    if (userId.equals(str(lot, "high_bidder_id"))) {
      throw bidError(4, "You are already the highest bidder.");
    }
    if (amount < next) {
      throw amount <= high && high > 0
          ? bidError(2, "Someone bid " + Store.money(high) + " first. The next bid is " + Store.money(next) + ".")
          : bidError(3, "The lowest bid now is " + Store.money(next) + ".");
    }
    String confirmed = r.param("bid[confirmed]");
    boolean isConfirmed = "true".equalsIgnoreCase(confirmed) || "1".equals(confirmed);
    if (!isConfirmed && amount >= Math.max(2 * next, next + 5_000)) {
      throw bidError(3, "Please confirm your bid.").header("X-Error-Confirm",
          "Bid " + Store.money(amount) + "?,,That is well above the next bid of " + Store.money(next) + ".");
    }
    lot.addProperty("high_bid_cents", amount);
    lot.addProperty("high_bidder_id", userId);
    lot.addProperty("bid_count", num(lot, "bid_count", 0) + 1);
    user.addProperty("bids_count", num(user, "bids_count", 0) + 1);
    slot.addProperty("sequence", num(slot, "sequence", 0) + 1);
    String country = r.param("bid[country]") != null ? r.param("bid[country]") : r.param("bid[country");
    JsonObject bid = obj("id", r.store.nextId(), "lot_id", num(lot, "id", 0), "user_id", userId,
        "amount_local", Store.units(amount), "amount_with_symbol", Store.money(amount), "confirmed", isConfirmed,
        "country", country, "created_at", Store.date(r.store.now()), "high_bidder", true,
        "bid_count", num(lot, "bid_count", 0), "next_bid_amount", Store.units(r.store.nextBidCents(lot)));
    r.store.bids.add(bid);
    return Reply.json(201, bid);
  }

  // ---------------------------------------------------------------------------------------------
  // Live slots (slots/universal.json)

  private static JsonObject text(String id, String text) {
    return obj("id", id, "type", "text", "priority", 0, "text", text, "text_key", "");
  }

  private static JsonObject lang(String language, Object value) {
    return obj(language, value);
  }

  private static JsonObject bidButton(Store st, JsonObject lot, String language, String state, int priority, List<String> groups) {
    long next = Store.units(st.nextBidCents(lot));
    long shipping = Store.units(num(lot, "shipping_price_cents", 0));
    return obj("id", "bid-button", "type", "bid-button", "priority", priority, "override_groups", groups,
        "lot_id", num(lot, "id", 0), "pulse", "enabled".equals(state), "state", state, "timer", "active",
        "title_key", "slots.bid_button.title", "amount_key", "slots.bid_button.amount",
        "subtitle_key", "slots.bid_button.subtitle",
        "confirmation_title_key", "slots.bid_button.confirm_title",
        "confirmation_subtitle_key", "slots.bid_button.confirm_subtitle",
        "expires_in_seconds", 0,
        "parameters", obj("bid_amount", lang(language, next), "bid_amount_with_symbol", lang(language, Store.money(next * 100)),
            "shipping_amount", lang(language, shipping), "shipping_price", lang(language, Store.money(shipping * 100))));
  }

  private static List<JsonObject> lotElements(Store st, JsonObject lot) {
    long id = num(lot, "id", 0);
    long retail = num(lot, "retail_price_cents", 0);
    long price = st.priceCents(lot);
    List<JsonObject> elements = new ArrayList<>();
    elements.add(obj("id", "lot-image", "type", "image", "priority", 0, "src", st.imageUrl(id, 0, "square"), "lot_id", id));
    elements.add(text("lot-title", str(lot, "title")));
    elements.add(text("retail", "Retail " + Store.money(retail)));
    elements.add(text("discount", retail > 0 ? (100 - price * 100 / retail) + "% off" : ""));
    elements.add(text("rating-avg", String.valueOf(lot.get("ratings_average"))));
    elements.add(text("rating-count", "(" + lot.get("ratings_count") + ")"));
    return elements;
  }

  private static JsonObject auctionSlot(Req r, JsonObject slot, JsonObject user, String language) {
    Store st = r.store;
    JsonObject lot = st.lot(st.liveLotId(slot));
    List<JsonObject> elements = lotElements(st, lot);
    String high = str(lot, "high_bidder_id");
    JsonObject highUser = high == null ? null : st.users.get(high);
    elements.add(obj("id", "bid-count", "type", "text", "priority", 0, "text", "",
        "text_key", "slots.bid_count.other", "text_count_key", "slots.bid_count.count",
        "parameters", obj("count", num(lot, "bid_count", 0))));
    elements.add(text("high-bidder", highUser == null ? "" : str(highUser, "name")));
    elements.add(text("scarcity", num(lot, "stock", 0) + " left"));
    elements.add(bidButton(st, lot, language, "enabled", 0, null));
    List<JsonObject> overrides = new ArrayList<>();
    if (high != null) {
      overrides.add(bidButton(st, lot, language, "winning", 1, Collections.singletonList("user-" + high)));
    }
    return obj("id", str(slot, "id"), "template", "AuctionSlot", "sequence", num(slot, "sequence", 1),
        "metadata", obj("lot_id", num(lot, "id", 0), "product_parent_id", num(lot, "product_parent_id", 0)),
        "next_message_in", Math.max(0, (st.closesAt(slot) - st.now()) / 1000),
        "overrides", overrides, "elements", elements);
  }

  private static long upcomingStart(Store st, JsonObject up) {
    return st.startedAt() / 1000 + num(up, "starts_in_minutes", 0) * 60;
  }

  private Reply universalSlots(Req r) {
    Store st = r.store;
    JsonObject seed = st.doc("slots").getAsJsonObject();
    JsonObject user = r.optionalUser();
    String language = st.doc("translations").getAsJsonObject().has(r.language()) ? r.language() : "en";
    List<String> categories = r.param("category_ids") == null ? null : Arrays.asList(r.param("category_ids").split(","));
    boolean withSlots = !"false".equals(r.param("slots"));
    Map<Long, JsonObject> alerts = user == null ? Collections.<Long, JsonObject>emptyMap() : st.alertsOf(str(user, "id"));
    JsonArray slots = new JsonArray();
    JsonArray upcoming = new JsonArray();
    JsonArray lots = new JsonArray();
    for (JsonObject slot : st.liveSlots) {
      JsonObject lot = st.lot(st.liveLotId(slot));
      if (categories == null || categories.contains(str(lot, "category"))) {
        if (withSlots) {
          slots.add(auctionSlot(r, slot, user, language));
        }
        lots.add(obj("id", num(lot, "id", 0), "reminder", alerts.containsKey(num(lot, "id", 0)),
            "analytics", obj("slot_id", str(slot, "id"), "category", str(lot, "category"))));
      }
    }
    for (JsonElement e : array(seed, "upcoming")) {
      JsonObject up = e.getAsJsonObject();
      JsonObject lot = st.lot(num(up, "lot_id", 0));
      long startsAt = upcomingStart(st, up);
      if (lot == null || startsAt * 1000 < st.now() || (categories != null && !categories.contains(str(lot, "category")))) {
        continue;
      }
      List<JsonObject> elements = lotElements(st, lot);
      elements.add(obj("id", "stopwatch", "type", "stopwatch", "priority", 0, "stop_time", startsAt,
          "text_key", "slots.upcoming.starts_in"));
      upcoming.add(obj("id", "upcoming-" + num(lot, "id", 0), "template", "UpcomingSlot", "sequence", 1,
          "metadata", obj("lot_id", num(lot, "id", 0), "product_parent_id", num(lot, "product_parent_id", 0)),
          "timer_ends_at", startsAt, "overrides", Collections.emptyList(), "elements", elements));
      lots.add(obj("id", num(lot, "id", 0), "reminder", alerts.containsKey(num(lot, "id", 0)),
          "analytics", obj("upcoming", true, "category", str(lot, "category"))));
    }
    List<String> groups = new ArrayList<>();
    groups.add("all");
    if (user != null) {
      groups.add("user-" + str(user, "id"));
    }
    JsonObject assets = st.doc("assets").getAsJsonObject();
    JsonObject notifications = assets.getAsJsonObject("in_app_notifications");
    return Reply.json(obj(
        "channel", str(seed, "channel"),
        "subscribe_key", str(notifications, "subscribe_key"),
        "lot_channel_prefix", str(seed, "lot_channel_prefix"),
        "parameter_key", language,
        "config", obj("refresh_when_reach_lot_ids", Collections.emptyList(), "analytics", obj("source", "universal"),
            "slot_abandoned_after_seconds", num(seed, "slot_abandoned_after_seconds", 30)),
        "slots", slots,
        "upcoming_slots", upcoming,
        "push", pushInfo(st, r.param("launch_params[type]")),
        "override_groups", groups,
        "banners", seed.get("banners"),
        "slot_filters", seed.get("filters"),
        "lots", lots,
        // One top-level key with flat inner keys: TranslationContainerDeserializer's flattening
        // keeps them as "slots.<key>".
        "translations", obj("slots", st.doc("translations").getAsJsonObject().get(language))));
  }

  /** The push modal of the push type the app was opened from (launch_params[type]), if any. */
  private static JsonObject pushInfo(Store st, String type) {
    for (JsonElement p : st.doc("pushes").getAsJsonArray()) {
      if (type != null && type.equals(str(p.getAsJsonObject(), "push_type"))) {
        return obj("push_id", num(p.getAsJsonObject(), "id", 0), "push_type", type);
      }
    }
    return null;
  }

  /** Older client: slots/groups.json, the live slots in one group. */
  private Reply slotGroups(Req r) {
    JsonArray slots = new JsonArray();
    for (JsonObject slot : r.store.liveSlots) {
      slots.add(oldSlot(r, slot));
    }
    return Reply.json(obj("origin", "live", "channel", str(r.store.doc("slots").getAsJsonObject(), "channel"),
        "groups", Collections.singletonList(obj("group", "live", "slots", slots, "hide_header", false)),
        "refresh_parameters", "?since=" + r.store.now() / 1000));
  }

  private static JsonObject oldSlot(Req r, JsonObject slot) {
    JsonObject s = auctionSlot(r, slot, r.optionalUser(), "en");
    JsonObject lot = r.store.lot(r.store.liveLotId(slot));
    // The older client shows the bid button's own texts and amount (it has no translation keys).
    for (String list : new String[] {"elements", "overrides"}) {
      for (JsonElement e : s.getAsJsonArray(list)) {
        JsonObject el = e.getAsJsonObject();
        if ("bid-button".equals(str(el, "id"))) {
          long next = Store.units(r.store.nextBidCents(lot));
          el.addProperty("title", "winning".equals(str(el, "state")) ? "WINNING" : "BID");
          el.addProperty("subtitle", Store.money(next * 100));
          el.addProperty("amount", next);
          el.addProperty("confirmation_title", "CONFIRM");
          el.addProperty("confirmation_subtitle", Store.money(next * 100));
        }
      }
    }
    // The auction holding the lot: the older client reads its (numeric) id off the link's href.
    for (JsonElement a : array(r.store.doc("slots").getAsJsonObject(), "auctions")) {
      for (JsonElement id : array(a.getAsJsonObject(), "lot_ids")) {
        if (id.getAsLong() == num(lot, "id", 0)) {
          s.getAsJsonArray("elements").add(obj("id", "auction-link", "type", "link", "priority", 0,
              "text", str(a.getAsJsonObject(), "name"), "href", "auctions/" + str(a.getAsJsonObject(), "id")));
        }
      }
    }
    s.addProperty("refresh_url", "slots/" + str(slot, "id") + "/refresh.json");
    s.addProperty("impression_url", "impressions/slots/" + str(slot, "id") + ".json");
    s.add("pagination_url", null);
    s.add("user_ids", new JsonArray());
    s.add("metadata", obj("lot_id", String.valueOf(num(lot, "id", 0)), "category", str(lot, "category"),
        "auction_id", null, "shipping_price", Store.money(num(lot, "shipping_price_cents", 0))));
    return s;
  }

  private Reply refreshSlot(Req r) throws Failure {
    for (JsonObject slot : r.store.liveSlots) {
      if (r.var(0).equals(str(slot, "id"))) {
        return Reply.json(obj("slot", oldSlot(r, slot)));
      }
    }
    throw new Failure(404, "No such slot.");
  }

  // ---------------------------------------------------------------------------------------------
  // Auctions (older client)

  private static JsonObject auction(Req r) throws Failure {
    for (JsonElement a : array(r.store.doc("slots").getAsJsonObject(), "auctions")) {
      if (r.var(0).equals(str(a.getAsJsonObject(), "id"))) {
        return a.getAsJsonObject();
      }
    }
    throw new Failure(404, "No such auction.");
  }

  private static List<JsonObject> auctionLots(Req r, JsonObject auction, boolean upcomingOnly) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject lot : lotsOf(r.store, array(auction, "lot_ids"))) {
      if (!upcomingOnly || r.store.liveSlotOf(num(lot, "id", 0)) == null) {
        out.add(lot);
      }
    }
    return out;
  }

  private static JsonObject auctionJson(Req r, JsonObject a) {
    Store st = r.store;
    long startsAt = st.startedAt() + num(a, "starts_in_minutes", 0) * 60_000L;
    JsonObject slot = null;
    for (JsonObject s : st.liveSlots) {
      if (str(s, "id").equals(str(a, "live_slot"))) {
        slot = s;
      }
    }
    JsonObject user = r.optionalUser();
    JsonArray rsvps = array(a, "rsvp_user_ids");
    JsonObject active = slot == null ? null : st.lotJson(st.lot(st.liveLotId(slot)), user);
    List<JsonObject> upcoming = auctionLots(r, a, true);
    return obj("id", str(a, "id"), "name", str(a, "name"), "auctioneer_name", str(a, "auctioneer_name"),
        "starts_at", Store.date(startsAt), "started", startsAt <= st.now(), "open", slot != null,
        "channel", "auction-" + str(a, "id"), "global_channel", str(st.doc("slots").getAsJsonObject(), "channel"),
        "active_lot", active, "next_active_lot", upcoming.isEmpty() ? null : st.lotJson(upcoming.get(0), user),
        "upcoming_lots_count", upcoming.size(), "rsvps_count", rsvps.size(),
        "rsvp", user != null && rsvps.toString().contains("\"" + str(user, "id") + "\""),
        "promo_images", Collections.singletonList(obj("id", str(a, "id"), "url",
            st.imageUrl(num(lotsOf(st, array(a, "lot_ids")).get(0), "id", 0), 0, "medium"))));
  }

  private Reply auctionsWithBanners(Req r) {
    JsonArray auctions = new JsonArray();
    for (JsonElement a : array(r.store.doc("slots").getAsJsonObject(), "auctions")) {
      auctions.add(auctionJson(r, a.getAsJsonObject()));
    }
    return Reply.json(obj("auctions", auctions, "banners", r.store.doc("slots").getAsJsonObject().get("banners")));
  }

  /** Toggles the user's RSVP for an auction; answers {"rsvps_count": n}. */
  private Reply rsvp(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject a = auction(r);
    JsonArray rsvps = array(a, "rsvp_user_ids");
    JsonArray next = new JsonArray();
    boolean had = false;
    for (JsonElement id : rsvps) {
      if (id.getAsString().equals(str(user, "id"))) {
        had = true;
      } else {
        next.add(id);
      }
    }
    if (!had) {
      next.add(str(user, "id"));
    }
    a.add("rsvp_user_ids", next);
    return Reply.json(obj("rsvps_count", next.size(), "rsvp", had ? 0 : 1));
  }

  // ---------------------------------------------------------------------------------------------
  // Push modals and reports

  private Reply pushModal(Req r) throws Failure {
    long id = r.longVar(0);
    for (JsonElement p : r.store.doc("pushes").getAsJsonArray()) {
      if (num(p.getAsJsonObject(), "id", -1) == id) {
        return Reply.json(p);
      }
    }
    throw new Failure(404, "No such push.");
  }

  private Reply reasonTexts(Req r) {
    JsonArray out = new JsonArray();
    for (JsonElement reason : r.store.doc("report_reasons").getAsJsonArray()) {
      out.add(reason.getAsJsonObject().entrySet().iterator().next().getValue());
    }
    return Reply.json(out);
  }

  /**
   * POST reports.json, all in the query: report[lot_id], report[reason] (a key of the report
   * reasons), report[text]; the unbracketed names lot_id, reason, text work too.
   */
  private Reply report(Req r) throws Failure {
    JsonObject user = r.user();
    String lotParam = r.param("report[lot_id]") != null ? r.param("report[lot_id]") : r.param("lot_id");
    String reason = r.param("report[reason]") != null ? r.param("report[reason]") : r.param("reason");
    String text = r.param("report[text]") != null ? r.param("report[text]") : r.param("text");
    JsonObject lot = null;
    try {
      lot = lotParam == null ? null : r.store.lot(Long.parseLong(lotParam.trim()));
    } catch (NumberFormatException e) {
      // falls through to the 404 below
    }
    if (lot == null) {
      throw new Failure(lotParam == null ? 422 : 404, lotParam == null ? "report[lot_id] is required." : "This item is no longer available.");
    }
    boolean known = false;
    for (JsonElement e : r.store.doc("report_reasons").getAsJsonArray()) {
      known |= reason != null && e.getAsJsonObject().has(reason);
    }
    if (!known) {
      throw new Failure(422, "Please choose a reason for your report.");
    }
    for (JsonObject old : r.store.reports) {
      if (str(old, "user_id").equals(str(user, "id")) && num(old, "lot_id", 0) == num(lot, "id", 0)) {
        throw new Failure(422, "You already reported this item. Thank you.");
      }
    }
    JsonObject report = obj("id", r.store.nextId(), "user_id", str(user, "id"), "lot_id", num(lot, "id", 0),
        "reason", reason, "text", text, "created_at", Store.date(r.store.now()));
    r.store.reports.add(report);
    return Reply.json(201, obj("id", report.get("id"), "status", "received",
        "message", "Thanks, we will review this item."));
  }
}
