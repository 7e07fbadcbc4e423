// Stand-in for the app's backend (not the real server): accounts, sessions, profile, consents,
// assets, app config, settings sections and time zones.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.array;
import static com.tornerex.backend.BackendStandIn.num;
import static com.tornerex.backend.BackendStandIn.obj;
import static com.tornerex.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class AccountRoutes {

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  private static final int MIN_PASSWORD = 6;

  void register(BackendStandIn s) {
    s.route("POST", "users/authenticate.json", this::authenticate);
    s.route("POST", "users/sign_up.json", this::signUp);
    s.route("POST", "users/reset_password.json", this::resetPassword);
    s.route("POST", "users/confirm_email.json", this::confirmEmail);
    s.route("POST", "users/update_profile.json", this::updateProfile);
    s.route("POST", "users/consents.json", r -> consent(r, true));
    s.route("DELETE", "users/consents.json", r -> consent(r, false));
    s.route("POST", "users/validate_promo_code", this::validatePromoCode);
    s.route("POST", "users/merge_accounts", this::mergeAccounts);
    s.route("GET", "users/{id}.json", this::userDetails);
    s.route("GET", "assets.json", r -> Reply.json(r.store.doc("assets")));
    s.route("GET", "assets/overrides.json", this::assetOverrides);
    s.route("GET", "assets/options.json", this::settingsSections);
    s.route("GET", "app_config.json", this::appConfig);
    s.route("GET", "variants.json", r -> Reply.json(r.store.doc("app_config").getAsJsonObject().get("experiments")));
    s.route("GET", "timezones", r -> Reply.json(r.store.doc("timezones")));
  }

  /**
   * One path, told apart by the fields sent: user_secret (re-authenticate), email + password,
   * access_token (Facebook), code (Google). user[time_zone] and any other fields (sign-up flags)
   * are kept on the user.
   */
  private Reply authenticate(Req r) throws Failure {
    Store st = r.store;
    JsonObject user;
    if (r.param("user_secret") != null || r.param("secret") != null) {
      user = st.userBySecret(r.param("user_secret") != null ? r.param("user_secret") : r.param("secret"));
      if (user == null) {
        throw new Failure(401, "Your session has expired. Please sign in again.");
      }
    } else if (r.param("email") != null || r.param("password") != null) {
      String email = r.param("email");
      if (email == null || r.param("password") == null) {
        throw new Failure(422, "Please enter your email and password.");
      }
      user = st.userByEmail(email);
      if (user == null) {
        throw new Failure(404, "We couldn't find an account for " + email.trim() + ".");
      }
      if (!r.param("password").equals(str(user, "password"))) {
        throw new Failure(401, "That password is not right. Please try again.");
      }
    } else if (r.param("access_token") != null) {
      user = socialUser(r, "facebook_id", "fb-" + Integer.toHexString(r.param("access_token").hashCode()), "Facebook");
    } else if (r.param("code") != null) {
      user = socialUser(r, "google_id", "g-" + Integer.toHexString(r.param("code").hashCode()), "Google");
    } else {
      throw new Failure(422, "Sign-in needs an email and password, a secret or a token.");
    }
    if (r.param("user[time_zone]") != null) {
      user.addProperty("time_zone", r.param("user[time_zone]"));
    }
    keepFlags(r, user);
    return Reply.json(st.userJson(user));
  }

  /** A sign-in provider's token names one account: the first sign-in with it creates the user. */
  private JsonObject socialUser(Req r, String field, String providerId, String provider) {
    JsonObject user = r.store.userByField(field, providerId);
    if (user == null) {
      user = r.store.createUser(provider + " user " + providerId.substring(providerId.indexOf('-') + 1),
          providerId + "@" + provider.toLowerCase(Locale.US) + ".users.shop.example", null, null, r.param("user[time_zone]"));
      user.addProperty(field, providerId);
    }
    return user;
  }

  private static void keepFlags(Req r, JsonObject user) {
    JsonObject flags = user.has("sign_up_params") ? user.getAsJsonObject("sign_up_params") : new JsonObject();
    for (Map.Entry<String, String> p : r.allParams().entrySet()) {
      String k = p.getKey();
      if (!k.startsWith("user[") && !k.equals("email") && !k.equals("password") && !k.equals("access_token")
          && !k.equals("code") && !k.equals("user_secret") && !k.equals("secret")) {
        flags.addProperty(k, p.getValue());
      }
    }
    user.add("sign_up_params", flags);
  }

  private Reply signUp(Req r) throws Failure {
    String email = r.param("user[email]");
    String password = r.param("user[password]");
    if (email == null || !EMAIL.matcher(email.trim()).matches()) {
      throw new Failure(422, "Please enter a valid email address.");
    }
    // The app's sign-up form sends the email alone: such an account gets its password by reset.
    if (password != null && !password.isEmpty() && password.length() < MIN_PASSWORD) {
      throw new Failure(422, "Your password must be at least " + MIN_PASSWORD + " characters.");
    }
    if (r.store.userByEmail(email) != null) {
      throw new Failure(422, "An account already exists for " + email.trim() + ". Please sign in.");
    }
    String name = r.param("user[name]");
    if (name == null) {
      name = email.trim().substring(0, email.trim().indexOf('@'));
    }
    JsonObject user = r.store.createUser(name, email.trim(), password == null || password.isEmpty() ? null : password, r.param("user[country]"), r.param("user[time_zone]"));
    keepFlags(r, user);
    return Reply.json(201, r.store.userJson(user));
  }

  private Reply resetPassword(Req r) throws Failure {
    String email = r.param("email");
    if (email == null || !EMAIL.matcher(email.trim()).matches()) {
      throw new Failure(422, "Please enter a valid email address.");
    }
    if (r.store.userByEmail(email) == null) {
      throw new Failure(404, "We couldn't find an account for " + email.trim() + ".");
    }
    r.store.passwordResets.add(obj("email", email.trim(), "requested_at", Store.date(r.store.now())));
    return Reply.json(obj("message", "We sent password reset instructions to " + email.trim() + "."));
  }

  /** The signed-in user asks for a confirmation email to the given address. */
  private Reply confirmEmail(Req r) throws Failure {
    JsonObject user = r.user();
    String email = r.param("email");
    if (email == null || !EMAIL.matcher(email.trim()).matches()) {
      throw new Failure(422, "Please enter a valid email address.");
    }
    r.store.emailConfirmations.add(obj("user_id", str(user, "id"), "email", email.trim(), "requested_at", Store.date(r.store.now())));
    return Reply.json(obj("message", "We sent a confirmation email to " + email.trim() + "."));
  }

  /** Body: RegistrationInfo JSON (name, email, password, country, time_zone). */
  private Reply updateProfile(Req r) throws Failure {
    JsonObject user = r.user();
    JsonObject body = r.jsonObject();
    String email = str(body, "email");
    if (email != null) {
      if (!EMAIL.matcher(email.trim()).matches()) {
        throw new Failure(422, "Please enter a valid email address.");
      }
      JsonObject other = r.store.userByEmail(email);
      if (other != null && other != user) {
        throw new Failure(422, "That email belongs to another account.");
      }
      user.addProperty("email", email.trim());
    }
    String password = str(body, "password");
    if (password != null) {
      if (password.length() < MIN_PASSWORD) {
        throw new Failure(422, "Your password must be at least " + MIN_PASSWORD + " characters.");
      }
      user.addProperty("password", password);
    }
    String name = str(body, "name");
    if (name != null) {
      if (name.trim().isEmpty()) {
        throw new Failure(422, "Please enter your name.");
      }
      user.addProperty("name", name.trim());
    }
    if (str(body, "country") != null) {
      user.addProperty("country", str(body, "country"));
    }
    if (str(body, "time_zone") != null) {
      user.addProperty("time_zone", str(body, "time_zone"));
    }
    return Reply.json(r.store.userJson(user));
  }

  private Reply consent(Req r, boolean give) throws Failure {
    JsonObject user = r.user();
    String scope = r.param("user_consent[scope]");
    if (scope == null) {
      throw new Failure(422, "A consent scope is required.");
    }
    Set<String> scopes = r.store.consents.get(str(user, "id"));
    if (give) {
      scopes.add(scope);
      user.addProperty("consent_withdrawn", false);
    } else {
      scopes.remove(scope);
      user.addProperty("consent_withdrawn", true);
    }
    return Reply.json(obj("scopes", scopes, "user", r.store.userJson(user)));
  }

  private Reply validatePromoCode(Req r) throws Failure {
    r.user();
    String code = r.param("code");
    for (JsonElement e : array(r.store.doc("payments").getAsJsonObject(), "promo_codes")) {
      JsonObject promo = e.getAsJsonObject();
      if (code != null && code.trim().equalsIgnoreCase(str(promo, "code"))) {
        return Reply.json(obj("code_type", promo.get("code_type"), "amount", promo.get("amount")));
      }
    }
    throw new Failure(422, "That promo code is not valid.");
  }

  private Reply mergeAccounts(Req r) throws Failure {
    JsonObject user = r.user();
    JsonArray emails = array(r.jsonObject(), "email_accounts");
    if (emails.size() == 0) {
      throw new Failure(422, "Name the accounts to merge.");
    }
    long id = r.store.nextId();
    r.store.messages.add(obj("kind", "merge_accounts", "user_id", str(user, "id"), "emails", emails, "case_id", id));
    return Reply.json(obj("id", String.valueOf(id), "subject", "Merge accounts", "label", "Open",
        "blurb", "We will merge " + emails.size() + " account(s) into " + str(user, "email") + "."));
  }

  /** Public profile of a user (seller pages of the older client). */
  private Reply userDetails(Req r) throws Failure {
    JsonObject u = r.store.users.get(r.var(0));
    if (u == null) {
      throw new Failure(404, "No such user.");
    }
    return Reply.json(obj("id", str(u, "id"), "name", str(u, "name"), "created_at", str(u, "created_at"),
        "avatar_url", r.store.userJson(u).get("avatar_url"), "lots_sold", r.store.sellerLotsSold(str(u, "id"))));
  }

  /** Per-user overrides of the assets: none but the payment nag for users without a card. */
  private Reply assetOverrides(Req r) {
    JsonObject user = r.optionalUser();
    JsonObject out = new JsonObject();
    if (user != null && Store.listOf(r.store.paymentMethods, str(user, "id")).isEmpty()) {
      out.add("payment_nag", r.store.doc("assets").getAsJsonObject().get("payment_nag"));
    }
    return Reply.json(out);
  }

  /**
   * Settings sections, with the user's counts of unpaid items and reminders filled in. A signed-in
   * user's list starts with their greeting section (titled with their email, no rows).
   */
  private Reply settingsSections(Req r) {
    JsonArray sections = r.store.doc("settings").getAsJsonArray().deepCopy();
    JsonObject user = r.optionalUser();
    if (user != null) {
      JsonArray withGreeting = new JsonArray();
      withGreeting.add(obj("section", str(user, "email"), "rows", new JsonArray()));
      withGreeting.addAll(sections);
      sections = withGreeting;
    }
    for (JsonElement section : sections) {
      for (JsonElement row : array(section.getAsJsonObject(), "rows")) {
        JsonObject o = row.getAsJsonObject();
        String id = str(o, "identifier");
        int count = 0;
        if (user != null && "invoices".equals(id)) {
          count = r.store.unpaidInvoices(str(user, "id")).size();
        } else if (user != null && "go_to_reminders".equals(id)) {
          count = r.store.alertsOf(str(user, "id")).size();
        }
        if (o.has("count")) {
          o.addProperty("count", count);
          o.addProperty("unseen", count);
        }
      }
    }
    return Reply.json(sections);
  }

  /**
   * The app config. Its upgrades follow the seed's upgrade_policy and the X-Build-Number header:
   * a build below minimum_build must update, one below latest_build is asked to.
   */
  private Reply appConfig(Req r) {
    JsonObject config = r.store.doc("app_config").getAsJsonObject();
    JsonObject policy = config.getAsJsonObject("upgrade_policy");
    long build = -1;
    try {
      build = Long.parseLong(r.header("X-Build-Number"));
    } catch (RuntimeException e) {
      // no or bad build number: no upgrade asked
    }
    boolean must = build >= 0 && build < num(policy, "minimum_build", 0);
    boolean should = build >= 0 && build < num(policy, "latest_build", 0);
    JsonObject upgrades = obj("should_prompt", should || must, "must_update", must,
        "title", str(policy, "title"),
        "message", must ? str(policy, "mandatory_message") : str(policy, "message"),
        "accept_text", str(policy, "accept_text"),
        "reject_text", must ? null : str(policy, "reject_text"));
    return Reply.json(obj("experiments", config.get("experiments"), "features", config.get("features"),
        "upgrades", upgrades));
  }
}
