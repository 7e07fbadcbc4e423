// Stand-in for the app's backend (not the real server): payment methods, mailing addresses,
// invoices, payment summaries and payments.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class PaymentRoutes {

  private static final Pattern US_ZIP = Pattern.compile("\\d{5}(-\\d{4})?");
  private static final Pattern CA_POSTAL = Pattern.compile("[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d");

  void register(BackendStandIn s) {
    s.route("GET", "payment_methods/supported.json", this::supported);
    s.route("GET", "payment_methods.json", r -> Reply.json(methodList(r, r.user())));
    s.route("POST", "payment_methods.json", this::addMethod);
    s.route("DELETE", "payment_methods/{token}.json", this::deleteMethod);
    s.route("GET", "mailing_addresses.json", r -> Reply.json(addressList(r, r.user())));
    s.route("POST", "mailing_addresses.json", this::addAddress);
    s.route("PUT", "mailing_addresses/{id}.json", this::updateAddress);
    s.route("DELETE", "mailing_addresses/{id}.json", this::deleteAddress);
    s.route("GET", "invoices.json", this::invoices);
    s.route("GET", "invoices/{id}/refresh_data.json", r -> Reply.json(r.store.invoiceJson(invoice(r, r.user(), r.longVar(0)))));
    s.route("GET", "payments/summary.json", r -> Reply.json(summary(r, r.user(), r.params("upsell_ids"))));
    s.route("POST", "payments/execute.json", this::execute);
    s.route("GET", "payments/{id}.json", this::payment);
    s.route("POST", "lots/{id}/buy_now.json", this::buyNow);
    s.route("GET", "lots/{id}/buy_now.json", this::buyNow);
    s.route("POST", "invoices/buy_now_paypal_url.json", r -> paypalUrl(r, "lot_id=" + r.param("lot_id")));
    s.route("POST", "invoices/{id}/paypal_url.json", r -> paypalUrl(r, "invoice_id=" + r.var(0)));
  }

  // ---------------------------------------------------------------------------------------------
  // Payment methods

  private static List<JsonObject> methods(Req r, JsonObject user) {
    return Store.listOf(r.store.paymentMethods, str(user, "id"));
  }

  private static JsonArray methodList(Req r, JsonObject user) {
    JsonArray out = new JsonArray();
    for (JsonObject m : methods(r, user)) {
      out.add(obj("id", m.get("id"), "token", m.get("token"), "description", m.get("description"),
          "default", flag(m, "default"), "type", m.get("type")));
    }
    return out;
  }

  private Reply supported(Req r) throws Failure {
    JsonObject user = r.user();
    return Reply.json(obj("on_file", methodList(r, user),
        "supported", r.store.doc("payments").getAsJsonObject().get("supported_payment_methods")));
  }

  /** A declined nonce ("...declined...", "...invalid...") is refused, as a gateway would. */
  private static void checkNonce(String nonce) throws Failure {
    if (nonce == null) {
      throw new Failure(422, "A payment method nonce is required.");
    }
    String n = nonce.toLowerCase(Locale.US);
    if (n.contains("declined") || n.contains("invalid") || n.contains("failed")) {
      throw new Failure(422, "Your card was declined. Please try another card.");
    }
  }

  /** The card's brand as the app names it ("visa", "mastercard", "american express"...), or "paypal". */
  private static String type(String nonce) {
    String n = nonce.toLowerCase(Locale.US);
    return n.contains("paypal") ? "paypal" : n.contains("mastercard") ? "mastercard"
        : n.contains("amex") || n.contains("american") ? "american express" : n.contains("discover") ? "discover"
        : n.contains("jcb") ? "jcb" : "visa";
  }

  /** What the gateway told about the nonce (brand and last digits), else the brand alone. */
  private static String describe(Req r, String nonce) {
    JsonObject known = r.store.nonces.get(nonce);
    if (known != null) {
      return str(known, "description");
    }
    String type = type(nonce);
    return type.equals("paypal") ? "PayPal" : Character.toUpperCase(type.charAt(0)) + type.substring(1);
  }

  /** POST payment_methods.json, form field nonce: stores a card (or PayPal) for the user. */
  private Reply addMethod(Req r) throws Failure {
    JsonObject user = r.user();
    String nonce = r.param("nonce");
    checkNonce(nonce);
    List<JsonObject> mine = methods(r, user);
    long id = r.store.nextId();
    JsonObject m = obj("user_id", str(user, "id"), "id", id, "token", "pm-" + id, "description", describe(r, nonce),
        "default", mine.isEmpty(), "type", type(nonce));
    mine.add(m);
    return Reply.json(201, obj("id", id, "token", m.get("token"), "description", m.get("description"),
        "default", flag(m, "default"), "type", m.get("type")));
  }

  private Reply deleteMethod(Req r) throws Failure {
    JsonObject user = r.user();
    List<JsonObject> mine = methods(r, user);
    for (JsonObject m : mine) {
      if (r.var(0).equals(str(m, "token"))) {
        mine.remove(m);
        if (flag(m, "default") && !mine.isEmpty()) {
          mine.get(0).addProperty("default", true);
        }
        return Reply.json(methodList(r, user));
      }
    }
    throw new Failure(404, "No such payment method.");
  }

  // ---------------------------------------------------------------------------------------------
  // Mailing addresses

  private static List<JsonObject> addresses(Req r, JsonObject user) {
    return Store.listOf(r.store.addresses, str(user, "id"));
  }

  private static JsonObject addressJson(JsonObject a) {
    return obj("id", num(a, "id", 0), "name", a.get("name"), "address1", a.get("address1"), "address2", a.get("address2"),
        "city", a.get("city"), "state", a.get("state"), "zip", a.get("zip"), "country", a.get("country"),
        "default", flag(a, "default"));
  }

  private static JsonArray addressList(Req r, JsonObject user) {
    JsonArray out = new JsonArray();
    for (JsonObject a : addresses(r, user)) {
      out.add(addressJson(a));
    }
    return out;
  }

  private static JsonObject address(Req r, JsonObject user, long id) throws Failure {
    for (JsonObject a : addresses(r, user)) {
      if (num(a, "id", 0) == id) {
        return a;
      }
    }
    throw new Failure(404, "No such mailing address.");
  }

  /** Checks a posted address (MailingAddress JSON) and copies its fields into target. */
  private static void fill(JsonObject target, JsonObject body) throws Failure {
    String[][] required = {{"name", "your name"}, {"address1", "a street address"}, {"city", "a city"},
        {"zip", "a postal code"}, {"country", "a country"}};
    for (String[] field : required) {
      String v = str(body, field[0]);
      if (v == null || v.trim().isEmpty()) {
        throw new Failure(422, "Please enter " + field[1] + ".");
      }
    }
    String country = iso2(str(body, "country"));
    String zip = str(body, "zip").trim();
    if (("US".equals(country) || "CA".equals(country)) && (str(body, "state") == null || str(body, "state").trim().isEmpty())) {
      throw new Failure(422, "Please enter a state or province.");
    }
    if ("US".equals(country) && !US_ZIP.matcher(zip).matches()) {
      throw new Failure(422, "Please enter a valid ZIP code.");
    }
    if ("CA".equals(country) && !CA_POSTAL.matcher(zip).matches()) {
      throw new Failure(422, "Please enter a valid postal code.");
    }
    for (String f : new String[] {"name", "address1", "address2", "city", "state"}) {
      target.add(f, body.has(f) ? body.get(f) : null);
    }
    target.addProperty("zip", zip);
    target.addProperty("country", str(body, "country").trim().toUpperCase(Locale.US));
  }

  /** "USA" and "US" give "US" (the form sends alpha-3 codes, other clients alpha-2). */
  private static String iso2(String country) {
    String c = country == null ? "" : country.trim().toUpperCase(Locale.US);
    return c.equals("USA") ? "US" : c.equals("CAN") ? "CA" : c.equals("AUS") ? "AU" : c;
  }

  private static void makeDefault(List<JsonObject> all, JsonObject chosen) {
    for (JsonObject a : all) {
      a.addProperty("default", a == chosen);
    }
  }

  /** POST mailing_addresses.json: answers all the user's addresses, the new one included. */
  private Reply addAddress(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject body = r.jsonObject();
    JsonObject a = obj("user_id", str(user, "id"), "id", r.store.nextId());
    fill(a, body);
    List<JsonObject> mine = addresses(r, user);
    mine.add(a);
    if (mine.size() == 1 || flag(body, "default")) {
      makeDefault(mine, a);
    }
    return Reply.json(201, addressList(r, user));
  }

  private Reply updateAddress(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject a = address(r, user, r.longVar(0));
    JsonObject body = r.jsonObject();
    fill(a, body);
    if (flag(body, "default")) {
      makeDefault(addresses(r, user), a);
    }
    return Reply.json(addressJson(a));
  }

  private Reply deleteAddress(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject a = address(r, user, r.longVar(0));
    List<JsonObject> mine = addresses(r, user);
    mine.remove(a);
    if (flag(a, "default") && !mine.isEmpty()) {
      makeDefault(mine, mine.get(0));
    }
    return Reply.json(addressList(r, user));
  }

  // ---------------------------------------------------------------------------------------------
  // Invoices

  /** The user's unpaid invoices (features.payflow.model.Invoice). */
  private Reply invoices(Req r) throws Failure {
    JsonObject user = r.user();
    JsonArray out = new JsonArray();
    for (JsonObject inv : r.store.unpaidInvoices(str(user, "id"))) {
      out.add(r.store.invoiceJson(inv));
    }
    return Reply.json(out);
  }

  private static JsonObject invoice(Req r, JsonObject user, long id) throws Failure {
    for (JsonObject inv : Store.listOf(r.store.invoices, str(user, "id"))) {
      if (num(inv, "id", 0) == id) {
        return inv;
      }
    }
    throw new Failure(404, "No such invoice.");
  }

  /** Buy now: an unpaid invoice for the lot at its current price (one per user and lot). */
  private Reply buyNow(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject lot = buyableLot(r, r.longVar(0));
    for (JsonObject inv : r.store.unpaidInvoices(str(user, "id"))) {
      if (num(inv, "lot_id", 0) == num(lot, "id", 0)) {
        return Reply.json(r.store.invoiceJson(inv));
      }
    }
    if (!"POST".equals(r.method)) {
      throw new Failure(404, "No buy-now invoice for this item yet.");
    }
    JsonObject inv = r.store.newInvoice(str(user, "id"), lot, r.store.priceCents(lot), num(lot, "shipping_price_cents", 0),
        r.store.now(), r.store.now() + 24 * 3_600_000L);
    inv.addProperty("source", r.param("source"));
    return Reply.json(201, r.store.invoiceJson(inv));
  }

  private Reply paypalUrl(Req r, String query) throws Failure {
    r.user();
    return Reply.json(obj("url", r.store.server().getBaseUrl() + "pages/paypal?" + query));
  }

  private static JsonObject buyableLot(Req r, long lotId) throws Failure {
    JsonObject lot = r.store.lot(lotId);
    if (lot == null) {
      throw new Failure(404, "This item is no longer available.");
    }
    if (!flag(lot, "can_buy_now")) {
      throw new Failure(422, "This item can't be bought right now.");
    }
    if (num(lot, "stock", 0) <= 0) {
      throw new Failure(422, "This item is sold out.");
    }
    return lot;
  }

  // ---------------------------------------------------------------------------------------------
  // Summary and payment

  /** What is being paid: an unpaid invoice of the user, or a lot bought now. */
  private static final class Order {
    JsonObject invoice;
    JsonObject lot;
    long itemCents;
    long shippingCents;
    long extrasCents;
    long taxCents;
    JsonObject address;
    JsonArray lines = new JsonArray();
    JsonArray variations = new JsonArray();

    long total() {
      return itemCents + shippingCents + extrasCents + taxCents;
    }
  }

  private static Order order(Req r, JsonObject user, List<String> upsellIds) throws Failure {
    Store st = r.store;
    JsonObject pay = st.doc("payments").getAsJsonObject();
    Order o = new Order();
    Long invoiceId = r.longParam("invoice_id");
    Long lotId = r.longParam("lot_id");
    if (invoiceId != null && invoiceId > 0) {
      o.invoice = invoice(r, user, invoiceId);
      if (!o.invoice.get("paid_at").isJsonNull()) {
        throw new Failure(422, "This invoice is already paid.");
      }
      o.lot = st.lot(num(o.invoice, "lot_id", 0));
      o.itemCents = num(o.invoice, "amount_cents", 0);
      o.shippingCents = num(o.invoice, "shipping_cents", 0);
    } else if (lotId != null && lotId > 0) {
      o.lot = buyableLot(r, lotId);
      o.itemCents = st.priceCents(o.lot);
      o.shippingCents = num(o.lot, "shipping_price_cents", 0);
    } else {
      throw new Failure(422, "invoice_id or lot_id is required.");
    }
    o.lines.add(obj("type", "item", "description", str(o.lot, "title"), "value", Store.money(o.itemCents)));
    o.lines.add(obj("type", "shipping", "description", "Shipping", "value", Store.money(o.shippingCents)));
    for (String id : upsellIds) {
      JsonObject upsell = null;
      for (JsonElement u : array(pay, "upsells")) {
        if (id.equals(String.valueOf(num(u.getAsJsonObject(), "id", -1)))) {
          upsell = u.getAsJsonObject();
        }
      }
      if (upsell == null) {
        throw new Failure(422, "Unknown add-on: " + id);
      }
      o.extrasCents += num(upsell, "price_cents", 0);
      o.lines.add(obj("type", "upsell", "description", str(upsell, "description"), "value", Store.money(num(upsell, "price_cents", 0))));
    }
    Long expedited = r.longParam("expedited_shipping_id");
    JsonObject express = pay.getAsJsonObject("expedited_shipping");
    if (expedited != null && expedited > 0) {
      if (expedited != num(express, "id", -1)) {
        throw new Failure(422, "Unknown shipping option.");
      }
      o.extrasCents += num(express, "price_cents", 0);
      o.lines.add(obj("type", "expedited_shipping", "description", str(express, "description"),
          "value", Store.money(num(express, "price_cents", 0))));
    }
    Long addressId = r.longParam("mailing_address_id");
    if (addressId != null && addressId > 0) {
      o.address = address(r, user, addressId);
    } else {
      for (JsonObject a : addresses(r, user)) {
        if (flag(a, "default")) {
          o.address = a;
        }
      }
    }
    JsonObject rates = pay.getAsJsonObject("tax_rate_percent");
    long rate = o.address == null ? 0 : num(rates, iso2(str(o.address, "country")), 0);
    o.taxCents = (o.itemCents + o.extrasCents) * rate / 100;
    if (o.taxCents > 0) {
      o.lines.add(obj("type", "tax", "description", "Tax (" + rate + "%)", "value", Store.money(o.taxCents)));
    }
    o.lines.add(obj("type", "total", "description", "Total", "value", Store.money(o.total())));
    JsonArray sizes = array(o.lot, "sizes");
    JsonArray options = o.lot.has("seller_question") ? new JsonArray() : sizes.size() > 0 ? sizes
        : array(o.lot, "colors").size() > 1 ? array(o.lot, "colors") : new JsonArray();
    for (int i = 0; i < options.size(); i++) {
      o.variations.add(obj("id", num(o.lot, "product_parent_id", 0) * 100 + i + 1,
          "name", (sizes.size() > 0 ? "Size " : "") + options.get(i).getAsString()));
    }
    return o;
  }

  private static String deliveryWindow(Store st, JsonArray days) {
    SimpleDateFormat f = new SimpleDateFormat("MMM d", Locale.US);
    return f.format(new Date(st.now() + days.get(0).getAsLong() * 86_400_000L)) + " - "
        + f.format(new Date(st.now() + days.get(1).getAsLong() * 86_400_000L));
  }

  private static JsonObject product(Req r, Order o, boolean express) {
    Store st = r.store;
    long id = num(o.lot, "id", 0);
    JsonObject seller = st.users.get(str(o.lot, "user_id"));
    JsonObject pay = st.doc("payments").getAsJsonObject();
    return obj("name", str(o.lot, "title"),
        "image", obj("mThumbnail", st.imageUrl(id, 0, "thumbnail"), "square", st.imageUrl(id, 0, "square"),
            "medium", st.imageUrl(id, 0, "medium"), "large", st.imageUrl(id, 0, "large")),
        "seller", seller == null ? null : str(seller, "name"),
        "estimated_delivery", deliveryWindow(st, array(pay, express ? "express_delivery_days" : "delivery_days")),
        "sizing_ratings", o.lot.get("sizing_ratings"));
  }

  /** payments/summary.json (features.payflow.model.PaymentSummary). */
  private static JsonObject summary(Req r, JsonObject user, List<String> upsellIds) throws Failure {
    Order o = order(r, user, upsellIds);
    JsonObject pay = r.store.doc("payments").getAsJsonObject();
    String token = null;
    for (JsonObject m : methods(r, user)) {
      if (flag(m, "default")) {
        token = str(m, "token");
      }
    }
    return obj("product", product(r, o, r.longParam("expedited_shipping_id") != null),
        "pricing", o.lines,
        "prompt", o.lot.get("seller_question"),
        "variations", o.variations,
        "upsells", stripPrices(array(pay, "upsells")),
        "expedited_shipping", stripPrices(singleton(pay.getAsJsonObject("expedited_shipping"))).get(0),
        "payment_methods", methodList(r, user),
        "supported_payment_methods", pay.get("supported_payment_methods"),
        "shipping_addresses", addressList(r, user),
        "lot_id", num(o.lot, "id", 0),
        "invoice_id", o.invoice == null ? null : o.invoice.get("id"),
        "standard_product_id", num(o.lot, "standard_product_id", 0),
        "token", token,
        "paypal", obj("total", Store.plain(o.total()), "currency_code", str(pay, "currency_code")));
  }

  private static JsonArray singleton(JsonObject o) {
    JsonArray a = new JsonArray();
    a.add(o);
    return a;
  }

  private static JsonArray stripPrices(JsonArray items) {
    JsonArray out = new JsonArray();
    for (JsonElement e : items) {
      JsonObject u = e.getAsJsonObject();
      out.add(obj("id", u.get("id"), "description", str(u, "description") + " (+" + Store.money(num(u, "price_cents", 0)) + ")"));
    }
    return out;
  }

  /**
   * payments/execute.json (form): lot_id or invoice_id, token (a stored method) or nonce,
   * mailing_address_id (else the default address), variation_id when the lot has variations,
   * upsell_ids, expedited_shipping_id, note, source, btn_ref.
   */
  private Reply execute(Req r) throws Failure {
    JsonObject user = r.user();
    Store st = r.store;
    Order o = order(r, user, r.params("upsell_ids"));
    String token = r.param("token");
    String method;
    if (r.param("nonce") != null) {
      // A nonce is a fresh authorization (PayPal, Google Pay): it pays, whatever method is on file.
      checkNonce(r.param("nonce"));
      method = r.param("nonce").toLowerCase(Locale.US).contains("paypal") ? "paypal" : type(r.param("nonce"));
      token = null;
    } else if (token != null) {
      JsonObject found = null;
      for (JsonObject m : methods(r, user)) {
        if (token.equals(str(m, "token"))) {
          found = m;
        }
      }
      if (found == null) {
        throw new Failure(422, "That payment method is not on file.");
      }
      method = str(found, "type");
    } else {
      throw new Failure(422, "Please choose a payment method.");
    }
    if (o.address == null) {
      throw new Failure(422, "Please add a shipping address.");
    }
    if (o.lot.has("seller_question") && (r.param("note") == null || r.param("note").trim().isEmpty())) {
      throw new Failure(422, "Please answer the seller's question.");
    }
    Long variation = r.longParam("variation_id");
    if (o.variations.size() > 0) {
      boolean known = false;
      for (JsonElement v : o.variations) {
        known |= variation != null && num(v.getAsJsonObject(), "id", -1) == variation;
      }
      if (!known) {
        throw new Failure(422, array(o.lot, "sizes").size() > 0 ? "Please choose a size." : "Please choose a color.");
      }
    }
    JsonObject invoice = o.invoice;
    if (invoice == null) {
      invoice = st.newInvoice(str(user, "id"), o.lot, o.itemCents, o.shippingCents, st.now(), st.now());
      o.lot.addProperty("stock", num(o.lot, "stock", 0) - 1);
      o.lot.addProperty("sold_count", num(o.lot, "sold_count", 0) + 1);
    }
    invoice.addProperty("paid_at", Store.date(st.now()));
    if (!user.has("first_lot_paid_at")) {
      user.addProperty("first_lot_paid_at", Store.date(st.now()));
    }
    long paymentId = st.nextId();
    JsonObject payment = obj("id", paymentId, "user_id", str(user, "id"), "invoice_id", invoice.get("id"),
        "lot_id", num(o.lot, "id", 0), "amount_cents", o.total(), "method", method, "token", token,
        "mailing_address_id", num(o.address, "id", 0), "variation_id", variation, "note", r.param("note"),
        "upsell_ids", r.params("upsell_ids"), "expedited_shipping_id", r.param("expedited_shipping_id"),
        "source", r.param("source"), "btn_ref", r.param("btn_ref"), "created_at", Store.date(st.now()));
    st.payments.add(payment);
    long paidTotal = 0;
    for (JsonObject p : st.payments) {
      if (str(user, "id").equals(str(p, "user_id"))) {
        paidTotal += num(p, "amount_cents", 0);
      }
    }
    String currency = str(st.doc("payments").getAsJsonObject(), "currency_code");
    return Reply.json(obj("product", product(r, o, r.longParam("expedited_shipping_id") != null),
        "lot_id", num(o.lot, "id", 0), "payment_id", paymentId,
        "payment_url", st.server().getBaseUrl() + "payments/" + paymentId + ".json",
        "currency_code", currency, "product_parent_id", num(o.lot, "product_parent_id", 0),
        "standard_product_id", num(o.lot, "standard_product_id", 0),
        "amount_total", o.total() / 100.0, "user_paid_gtv_total", paidTotal / 100.0,
        "transaction_id", String.valueOf(paymentId), "payment_method_type", method,
        "lot_ids", java.util.Collections.singletonList(num(o.lot, "id", 0))));
  }

  private Reply payment(Req r) throws Failure {
    JsonObject user = r.user();
    for (JsonObject p : r.store.payments) {
      if (num(p, "id", 0) == r.longVar(0) && str(user, "id").equals(str(p, "user_id"))) {
        return Reply.json(p);
      }
    }
    throw new Failure(404, "No such payment.");
  }
}
