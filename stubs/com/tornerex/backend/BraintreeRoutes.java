// Stand-in for the app's backend (not the real server) and the payment gateway behind it: the
// Braintree client token the backend issues, and the gateway endpoints Braintree's Android SDK
// (3.7.2) calls with it (configuration, card tokenization, PayPal checkout and its approval page).
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.flag;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * GET braintree/client_token.json (signed in) answers {"client_token": ...}: base64 JSON whose
 * configUrl points at this server and whose authorizationFingerprint names the user. The SDK then
 * calls, under braintree/merchants/&lt;id&gt;/client_api/: GET v1/configuration, POST
 * v1/payment_methods/credit_cards, POST v1/paypal_hermes/create_payment_resource and POST
 * v1/payment_methods/paypal_accounts. The PayPal approval page (GET braintree/paypal/checkout)
 * approves for the user the payment was created for and redirects the browser to the app's return
 * URL. Nonces can then be used with payment_methods.json and payments/execute.json.
 */
final class BraintreeRoutes {

  static final String MERCHANT_ID = "tornerex-stand-in";
  private static final String CLIENT_API = "braintree/merchants/" + MERCHANT_ID + "/client_api/";

  /** authorizationFingerprint -> user id. */
  private final Map<String, String> fingerprints = new HashMap<>();
  /** PayPal payment resource token (EC-...) -> {user_id, amount, currency, return_url, approved...}. */
  private final Map<String, JsonObject> paymentResources = new HashMap<>();

  void register(BackendStandIn s) {
    s.route("GET", "braintree/client_token.json", this::clientToken);
    s.route("GET", CLIENT_API + "v1/configuration", this::configuration);
    s.route("POST", CLIENT_API + "v1/payment_methods/credit_cards", this::tokenizeCard);
    s.route("POST", CLIENT_API + "v1/paypal_hermes/create_payment_resource", this::createPaymentResource);
    s.route("POST", CLIENT_API + "v1/payment_methods/paypal_accounts", this::tokenizePayPal);
    s.route("GET", "braintree/paypal/checkout", this::approvePayPal);
  }

  private static String clientApiUrl(Req r) {
    return r.store.server().getBaseUrl() + "braintree/merchants/" + MERCHANT_ID + "/client_api";
  }

  private Reply clientToken(Req r) throws Failure {
    JsonObject user = r.user();
    String fingerprint = "fp_" + r.store.newSecret();
    fingerprints.put(fingerprint, str(user, "id"));
    JsonObject token = obj("version", 2, "authorizationFingerprint", fingerprint,
        "configUrl", clientApiUrl(r) + "/v1/configuration", "merchantId", MERCHANT_ID,
        "environment", "development", "clientApiUrl", clientApiUrl(r));
    return Reply.json(obj("client_token",
        Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8))));
  }

  /** The user the request's authorizationFingerprint (query or JSON body) was issued for. */
  private JsonObject authorizedUser(Req r) throws Failure {
    String fingerprint = r.param("authorizationFingerprint");
    if (fingerprint == null && r.json != null && r.json.isJsonObject()) {
      fingerprint = str(r.json.getAsJsonObject(), "authorizationFingerprint");
    }
    String userId = fingerprint == null ? null : fingerprints.get(fingerprint);
    JsonObject user = userId == null ? null : r.store.users.get(userId);
    if (user == null) {
      throw new Failure(401, "Authorization fingerprint is invalid.");
    }
    return user;
  }

  private Reply configuration(Req r) throws Failure {
    authorizedUser(r);
    // The configuration is fixed in this stub: the cvv and postal_code challenges, PayPal settings
    // and 3D Secure off are the same for every call, whereas the real gateway answers with the
    // merchant account's own settings.
    JsonArray challenges = new JsonArray();
    challenges.add("cvv");
    challenges.add("postal_code");
    JsonObject paypal = obj("displayName", "Tornerex", "clientId", MERCHANT_ID,
        "privacyUrl", r.store.server().getBaseUrl() + "pages/privacy",
        "userAgreementUrl", r.store.server().getBaseUrl() + "pages/terms",
        "environment", "offline", "environmentNoNetwork", true, "currencyIsoCode", "USD",
        "touchDisabled", true);
    return Reply.json(obj("clientApiUrl", clientApiUrl(r), "environment", "development",
        "merchantId", MERCHANT_ID, "challenges", challenges, "paypalEnabled", true, "paypal", paypal,
        "threeDSecureEnabled", false));
  }

  // ---------------------------------------------------------------------------------------------
  // Cards

  private Reply tokenizeCard(Req r) throws Failure {
    authorizedUser(r);
    JsonElement card = r.jsonObject().get("creditCard");
    if (card == null || !card.isJsonObject()) {
      return cardError("creditCard", "Credit card is required");
    }
    JsonObject c = card.getAsJsonObject();
    String number = digits(str(c, "number"));
    if (number.length() < 12 || number.length() > 19 || !luhn(number)) {
      return cardError("number", "Credit card number is invalid");
    }
    if (!validExpiration(str(c, "expirationMonth"), str(c, "expirationYear"))) {
      return cardError("expirationDate", "Expiration date is invalid");
    }
    String cvv = str(c, "cvv");
    // Any three or four digits pass here, whatever the brand, while the message and the real
    // Braintree gateway require four digits for American Express and three for other cards.
    if (cvv == null || !cvv.matches("\\d{3,4}")) {
      return cardError("cvv", "CVV must be 4 digits for American Express and 3 digits for other card types");
    }
    JsonObject billing = c.has("billingAddress") && c.get("billingAddress").isJsonObject()
        ? c.getAsJsonObject("billingAddress") : null;
    String postal = str(billing, "postalCode");
    if (postal == null || postal.trim().isEmpty()) {
      return cardError("postalCode", "Postal code is required");
    }
    String brand = brand(number);
    String lastFour = number.substring(number.length() - 4);
    String nonce = "tokencc_" + brand.toLowerCase().replace(" ", "") + "_" + r.store.nextId();
    r.store.nonces.put(nonce, obj("description", brand + " ending in " + lastFour));
    JsonObject details = obj("cardType", brand, "lastTwo", lastFour.substring(2), "lastFour", lastFour,
        "bin", number.substring(0, 6));
    JsonArray cards = new JsonArray();
    cards.add(obj("type", "CreditCard", "nonce", nonce, "description", "ending in " + lastFour.substring(2),
        "consumed", false, "details", details));
    return Reply.json(201, obj("creditCards", cards));
  }

  /** A 422 in the gateway's error form: {"error":{"message"},"fieldErrors":[...]}. */
  private static Reply cardError(String field, String message) {
    return gatewayError(obj("error", obj("message", "Credit card is invalid"),
        "fieldErrors", list(obj("field", "creditCard",
            "fieldErrors", list(obj("field", field, "message", message))))));
  }

  private static String digits(String s) {
    return s == null ? "" : s.replaceAll("[\\s-]", "");
  }

  private static boolean luhn(String number) {
    if (!number.matches("\\d+")) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < number.length(); i++) {
      int d = number.charAt(number.length() - 1 - i) - '0';
      if (i % 2 == 1) {
        d = d * 2 > 9 ? d * 2 - 9 : d * 2;
      }
      sum += d;
    }
    return sum % 10 == 0;
  }

  /** Month 1-12, year YY or YYYY, not before the stand-in's current month. */
  private boolean validExpiration(String month, String year) {
    if (month == null || year == null || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) {
      return false;
    }
    int m = Integer.parseInt(month);
    int y = Integer.parseInt(year);
    if (y < 100) {
      y += 2000;
    }
    Calendar now = Calendar.getInstance();
    return m >= 1 && m <= 12 && (y * 12 + m) >= (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1);
  }

  private static String brand(String number) {
    if (number.startsWith("4")) {
      return "Visa";
    } else if (number.matches("5[1-5].*") || number.matches("2[2-7].*")) {
      return "MasterCard";
    } else if (number.matches("3[47].*")) {
      return "American Express";
    } else if (number.startsWith("6011") || number.startsWith("65")) {
      return "Discover";
    }
    return "Unknown";
  }

  // ---------------------------------------------------------------------------------------------
  // PayPal

  private Reply createPaymentResource(Req r) throws Failure {
    JsonObject user = authorizedUser(r);
    JsonObject body = r.jsonObject();
    String amount = str(body, "amount");
    if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
      return gatewayError(obj("error", obj("message", "Amount is invalid")));
    }
    String returnUrl = str(body, "return_url");
    if (returnUrl == null) {
      return gatewayError(obj("error", obj("message", "Return url is required")));
    }
    String token = "EC-" + r.store.nextId();
    JsonObject experience = body.has("experience_profile") && body.get("experience_profile").isJsonObject()
        ? body.getAsJsonObject("experience_profile") : new JsonObject();
    paymentResources.put(token, obj("user_id", str(user, "id"), "amount", amount,
        "currency", str(body, "currency_iso_code"), "intent", str(body, "intent"),
        "return_url", returnUrl, "cancel_url", str(body, "cancel_url"),
        "shipping", !flag(experience, "no_shipping"), "approved", false));
    return Reply.json(201, obj("paymentResource", obj("paymentToken", token,
        "redirectUrl", r.store.server().getBaseUrl() + "braintree/paypal/checkout?token=" + token)));
  }

  /**
   * The PayPal approval page: the buyer (the user the payment was created for) approves, and the
   * browser is sent to the app's return URL with the token and a payer id.
   */
  private Reply approvePayPal(Req r) throws Failure {
    // The approval takes no buyer sign-in or consent in this stub. Any GET with a known token
    // approves the payment for the user it was created for and redirects at once, unlike PayPal's
    // checkout page, where the buyer signs in and confirms first.
    String token = r.param("token");
    JsonObject resource = token == null ? null : paymentResources.get(token);
    if (resource == null) {
      throw new Failure(404, "This PayPal payment was not found.");
    }
    String payerId = "PAYER-" + str(resource, "user_id");
    resource.addProperty("approved", true);
    resource.addProperty("payer_id", payerId);
    String location = str(resource, "return_url") + "?token=" + encode(token) + "&PayerID=" + encode(payerId)
        + "&paymentId=" + encode("PAY-" + token.substring(3));
    Reply reply = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
    reply.headers.put("Location", location);
    return reply;
  }

  private Reply tokenizePayPal(Req r) throws Failure {
    authorizedUser(r);
    JsonObject account = r.jsonObject().getAsJsonObject("paypalAccount");
    JsonObject response = account == null || !account.has("response") ? null : account.getAsJsonObject("response");
    String webUrl = str(response, "webURL");
    String token = null;
    if (webUrl != null && webUrl.contains("?")) {
      java.util.List<String> tokens = BackendStandIn.parseForm(webUrl.substring(webUrl.indexOf('?') + 1)).get("token");
      token = tokens == null || tokens.isEmpty() ? null : tokens.get(0);
    }
    JsonObject resource = token == null ? null : paymentResources.get(token);
    if (resource == null || !flag(resource, "approved")) {
      return gatewayError(obj("error", obj("message", "PayPal payment was not approved")));
    }
    JsonObject user = r.store.users.get(str(resource, "user_id"));
    String name = str(user, "name") == null ? "" : str(user, "name");
    int space = name.indexOf(' ');
    JsonObject payerInfo = obj("email", str(user, "email"), "payerId", str(resource, "payer_id"),
        "firstName", space < 0 ? name : name.substring(0, space),
        "lastName", space < 0 ? "" : name.substring(space + 1));
    JsonObject address = flag(resource, "shipping") ? defaultAddress(r, str(user, "id")) : null;
    if (address != null) {
      payerInfo.add("shippingAddress", obj("recipientName", str(address, "name"),
          "line1", str(address, "address1"), "line2", str(address, "address2"), "city", str(address, "city"),
          "state", str(address, "state"), "postalCode", str(address, "zip"), "countryCode", str(address, "country")));
    }
    String nonce = "paypal_" + r.store.nextId();
    JsonArray accounts = new JsonArray();
    accounts.add(obj("type", "PayPalAccount", "nonce", nonce, "description", "PayPal", "consumed", false,
        "details", obj("email", str(user, "email"), "correlationId", str(account, "correlationId"),
            "payerInfo", payerInfo)));
    return Reply.json(201, obj("paypalAccounts", accounts));
  }

  private static JsonObject defaultAddress(Req r, String userId) {
    JsonObject first = null;
    for (JsonObject a : Store.listOf(r.store.addresses, userId)) {
      if (flag(a, "default")) {
        return a;
      }
      first = first == null ? a : first;
    }
    return first;
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static JsonArray list(JsonObject... items) {
    JsonArray a = new JsonArray();
    for (JsonObject o : items) {
      a.add(o);
    }
    return a;
  }

  /** A 422 whose body is the gateway's error JSON (not the backend's error_info form). */
  private static Reply gatewayError(JsonObject body) {
    return Reply.json(422, body);
  }
}
