// Stand-in for the app's backend (the REST server behind THConfig.getBaseUrl()), not the real
// server: a small HTTP server on 127.0.0.1 that keeps what clients post, seeded from JSON files.
package com.tornerex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: routes requests to the handler classes (AccountRoutes, ShopRoutes, PaymentRoutes,
 * IntakeRoutes), which read and change the in-memory {@link Store}.
 *
 * <p>Paths are relative to the base URL, with or without a leading "api/v1/" (the older client's
 * prefix). The caller is identified by the X-User-Secret request header. Errors answer
 * {"error_info":{"message":"..."}} with a JSON content type and, for bids, X-Error-Code /
 * X-Error-Confirm headers.
 */
public class BackendStandIn {

  /** Name of the system property that names the seed directory. */
  public static final String SEED_DIR_PROPERTY = "tornerex.backend.seed";
  /** Seed directory used when the property is unset, relative to the working directory. */
  public static final String DEFAULT_SEED_DIR = "stubs/backend/seed";
  /** Class path folder searched when no seed directory exists on disk. */
  public static final String SEED_RESOURCE_DIR = "backend/seed/";

  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  private final int requestedPort;
  private final File seedDir;
  private final List<Route> routes = new ArrayList<>();
  private HttpServer http;
  private ExecutorService executor;
  private int port = -1;
  private Store store;
  private final List<Failure> pendingFailures = new ArrayList<>();
  private final List<String> failurePaths = new ArrayList<>();

  /** port 0 takes any free port. Seeds come from {@link #SEED_DIR_PROPERTY} or the defaults. */
  public BackendStandIn(int port) {
    this(port, null);
  }

  public BackendStandIn(int port, File seedDir) {
    this.requestedPort = port;
    String property = System.getProperty(SEED_DIR_PROPERTY);
    if (seedDir == null && property != null && !property.isEmpty()) {
      seedDir = new File(property);
    }
    if (seedDir == null && new File(DEFAULT_SEED_DIR).isDirectory()) {
      seedDir = new File(DEFAULT_SEED_DIR);
    }
    this.seedDir = seedDir;
    new AccountRoutes().register(this);
    new ShopRoutes().register(this);
    new PaymentRoutes().register(this);
    new IntakeRoutes().register(this);
    new BraintreeRoutes().register(this);
    new RoktRoutes().register(this);
    new OlderClientRoutes().register(this);
  }

  /**
   * Binds and serves. The first start seeds the store; a start after {@link #stop()} binds the
   * same port again and keeps the state, so a client sees the backend go away and come back.
   */
  public synchronized BackendStandIn start() throws IOException {
    if (http != null) {
      return this;
    }
    int bindPort = port >= 0 ? port : requestedPort;
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), bindPort), 0);
    port = http.getAddress().getPort();
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "backend-stand-in");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(executor);
    http.createContext("/", this::serve);
    if (store == null) {
      store = new Store(this);
    }
    http.start();
    return this;
  }

  /** Stops answering; the port and the state are kept for a later {@link #start()}. */
  public synchronized void stop() {
    if (http != null) {
      http.stop(0);
      executor.shutdownNow();
      http = null;
    }
  }

  public synchronized boolean isRunning() {
    return http != null;
  }

  public int getPort() {
    return port;
  }

  /** http://127.0.0.1:&lt;port&gt;/ (with the trailing slash Retrofit needs). */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + port + "/";
  }

  /** The in-memory state (null before the first start). */
  public Store getStore() {
    return store;
  }

  /**
   * The next request whose path (without query) starts with pathPrefix answers this status and
   * message instead of its normal answer. For tests of the app's error path.
   */
  public synchronized void failNext(String pathPrefix, int status, String message) {
    failurePaths.add(stripSlash(pathPrefix));
    pendingFailures.add(new Failure(status, message));
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    BackendStandIn server = new BackendStandIn(port, args.length > 1 ? new File(args[1]) : null).start();
    System.out.println("Backend stand-in at " + server.getBaseUrl() + " (Ctrl-C stops it)");
    Thread.currentThread().join();
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  /** One endpoint: answers a request or throws a Failure. */
  interface Handler {
    Reply handle(Req req) throws Failure;
  }

  private static final class Route {
    final String method;
    final Pattern pattern;
    final Handler handler;

    Route(String method, Pattern pattern, Handler handler) {
      this.method = method;
      this.pattern = pattern;
      this.handler = handler;
    }
  }

  /** template: "lots/{id}.json"; each {name} matches one path segment (or a part of one). */
  void route(String method, String template, Handler handler) {
    StringBuilder regex = new StringBuilder();
    Matcher m = Pattern.compile("\\{[a-z_]+\\}").matcher(template);
    int last = 0;
    while (m.find()) {
      regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+?)");
      last = m.end();
    }
    regex.append(Pattern.quote(template.substring(last)));
    routes.add(new Route(method, Pattern.compile(regex.toString()), handler));
  }

  /** Like route, but the last variable takes the rest of the path, slashes included. */
  void routeTail(String method, String prefix, Handler handler) {
    routes.add(new Route(method, Pattern.compile(Pattern.quote(prefix) + "(.+)"), handler));
  }

  private void serve(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      Req req = new Req(exchange, store);
      synchronized (store) {
        store.logRequest(req.method + " " + req.path + (req.rawQuery == null ? "" : "?" + req.rawQuery));
        store.tick();
      }
      reply = dispatch(req);
    } catch (Failure f) {
      reply = f.toReply();
    } catch (RuntimeException e) {
      reply = new Failure(500, "Server error: " + e).toReply();
    }
    for (Map.Entry<String, String> h : reply.headers.entrySet()) {
      exchange.getResponseHeaders().set(h.getKey(), h.getValue());
    }
    exchange.getResponseHeaders().set("Content-Type", reply.contentType);
    boolean head = "HEAD".equals(exchange.getRequestMethod());
    exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
    if (!head && reply.body.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply.body);
      }
    }
    exchange.close();
  }

  private Reply dispatch(Req req) throws Failure {
    synchronized (this) {
      for (int i = 0; i < failurePaths.size(); i++) {
        if (req.path.startsWith(failurePaths.get(i))) {
          failurePaths.remove(i);
          throw pendingFailures.remove(i);
        }
      }
    }
    String method = "HEAD".equals(req.method) ? "GET" : req.method;
    // Fixed paths first ("users/orders.json" before "users/{id}.json"), then in the order added.
    List<Route> ordered = new ArrayList<>();
    for (Route route : routes) {
      if (!route.pattern.pattern().contains("(")) {
        ordered.add(route);
      }
    }
    for (Route route : routes) {
      if (route.pattern.pattern().contains("(")) {
        ordered.add(route);
      }
    }
    for (Route route : ordered) {
      Matcher m = route.pattern.matcher(req.path);
      if (route.method.equals(method) && m.matches()) {
        for (int g = 1; g <= m.groupCount(); g++) {
          req.vars.add(m.group(g));
        }
        synchronized (store) {
          return route.handler.handle(req);
        }
      }
    }
    throw new Failure(404, "No such endpoint: " + req.method + " /" + req.path);
  }

  // ---------------------------------------------------------------------------------------------
  // Requests, replies, errors

  /** A parsed request: path without leading slash or api/vN prefix, query, form or JSON body. */
  static final class Req {
    final String method;
    final String path;
    final String rawQuery;
    final Map<String, List<String>> query;
    final Map<String, List<String>> form;
    final JsonElement json;
    final byte[] rawBody;
    final Map<String, String> headers = new LinkedHashMap<>();
    final List<String> vars = new ArrayList<>();
    final Store store;

    Req(HttpExchange exchange, Store store) throws IOException, Failure {
      this.store = store;
      this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
      String p = stripSlash(exchange.getRequestURI().getRawPath());
      p = p.replaceFirst("^api/v[0-9]+/", "");
      this.path = decodePath(p);
      this.rawQuery = exchange.getRequestURI().getRawQuery();
      this.query = parseForm(rawQuery);
      for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
        headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().isEmpty() ? "" : h.getValue().get(0));
      }
      this.rawBody = readAll(exchange.getRequestBody());
      String type = header("content-type");
      String text = new String(rawBody, StandardCharsets.UTF_8);
      if (type != null && type.contains("x-www-form-urlencoded")) {
        this.form = parseForm(text);
        this.json = null;
      } else if (type != null && type.contains("json") && !text.trim().isEmpty()) {
        this.form = Collections.emptyMap();
        try {
          this.json = JsonParser.parseString(text);
        } catch (RuntimeException e) {
          throw new Failure(400, "The request body is not valid JSON.");
        }
      } else {
        this.form = Collections.emptyMap();
        this.json = null;
      }
    }

    String header(String name) {
      return headers.get(name.toLowerCase(Locale.US));
    }

    /** A form field, else a query parameter; null when absent or empty. */
    String param(String name) {
      List<String> values = params(name);
      return values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
    }

    List<String> params(String name) {
      List<String> values = form.get(name);
      if (values == null) {
        values = query.get(name);
      }
      return values == null ? Collections.<String>emptyList() : values;
    }

    /** Form fields and query parameters together, first value of each. */
    Map<String, String> allParams() {
      Map<String, String> all = new LinkedHashMap<>();
      for (Map<String, List<String>> source : java.util.Arrays.asList(query, form)) {
        for (Map.Entry<String, List<String>> e : source.entrySet()) {
          all.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
      }
      return all;
    }

    Long longParam(String name) throws Failure {
      String v = param(name);
      if (v == null) {
        return null;
      }
      try {
        return Long.parseLong(v.trim());
      } catch (NumberFormatException e) {
        throw new Failure(422, name + " must be a number.");
      }
    }

    String var(int i) {
      return vars.get(i);
    }

    long longVar(int i) throws Failure {
      try {
        return Long.parseLong(vars.get(i));
      } catch (NumberFormatException e) {
        throw new Failure(404, "Not found: " + vars.get(i));
      }
    }

    JsonObject jsonObject() throws Failure {
      if (json == null || !json.isJsonObject()) {
        throw new Failure(400, "A JSON object body is required.");
      }
      return json.getAsJsonObject();
    }

    /** The signed-in user named by the X-User-Secret header, or null. */
    JsonObject optionalUser() {
      return store.userBySecret(header("X-User-Secret"));
    }

    /** The signed-in user; 401 when the header is missing or names no session. */
    JsonObject user() throws Failure {
      JsonObject user = optionalUser();
      if (user == null) {
        throw new Failure(401, header("X-User-Secret") == null
            ? "Please sign in to continue." : "Your session has expired. Please sign in again.");
      }
      return user;
    }

    /** Two-letter language from Accept-Language ("es-MX" gives "es"). */
    String language() {
      String lang = header("Accept-Language");
      return lang == null || lang.length() < 2 ? "en" : lang.substring(0, 2).toLowerCase(Locale.US);
    }
  }

  /** A response: status, content type, body, extra headers. */
  static final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String contentType, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }

    static Reply json(JsonElement element) {
      return json(200, element);
    }

    static Reply json(int status, JsonElement element) {
      return new Reply(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String contentType, String text) {
      return new Reply(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** An error answer: {"error_info":{"message":...}} with its status and headers. */
  static final class Failure extends Exception {
    private static final long serialVersionUID = 1L;
    final int status;
    final Map<String, String> headers = new LinkedHashMap<>();

    Failure(int status, String message) {
      super(message);
      this.status = status;
    }

    Failure header(String name, String value) {
      headers.put(name, value);
      return this;
    }

    Reply toReply() {
      JsonObject info = new JsonObject();
      info.addProperty("message", getMessage());
      if (headers.containsKey("X-Error-Code")) {
        info.addProperty("code", headers.get("X-Error-Code"));
      }
      JsonObject body = new JsonObject();
      body.add("error_info", info);
      Reply reply = Reply.json(status, body);
      reply.headers.putAll(headers);
      return reply;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // JSON and text helpers

  /** obj("a", 1, "b", "x") builds {"a":1,"b":"x"}; values may be JSON, text, numbers, lists. */
  static JsonObject obj(Object... keysAndValues) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      o.add((String) keysAndValues[i], toJson(keysAndValues[i + 1]));
    }
    return o;
  }

  static JsonArray arr(Collection<?> values) {
    JsonArray a = new JsonArray();
    for (Object v : values) {
      a.add(toJson(v));
    }
    return a;
  }

  static JsonElement toJson(Object v) {
    if (v == null) {
      return JsonNull.INSTANCE;
    } else if (v instanceof JsonElement) {
      return (JsonElement) v;
    } else if (v instanceof String) {
      return new JsonPrimitive((String) v);
    } else if (v instanceof Number) {
      return new JsonPrimitive((Number) v);
    } else if (v instanceof Boolean) {
      return new JsonPrimitive((Boolean) v);
    } else if (v instanceof Collection) {
      return arr((Collection<?>) v);
    } else if (v instanceof Map) {
      JsonObject o = new JsonObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
      }
      return o;
    }
    return new JsonPrimitive(String.valueOf(v));
  }

  static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  static long num(JsonObject o, String key, long fallback) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? fallback : e.getAsLong();
  }

  static boolean flag(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e != null && !e.isJsonNull() && e.getAsBoolean();
  }

  static JsonArray array(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
  }

  /** Reads a seed file: from the seed directory if there is one, else from the class path. */
  String readSeed(String name) throws IOException {
    if (seedDir != null) {
      File f = new File(seedDir, name);
      if (!f.isFile()) {
        throw new IOException("Backend stand-in seed missing: " + f.getAbsolutePath());
      }
      try (InputStream in = new java.io.FileInputStream(f)) {
        return new String(readAll(in), StandardCharsets.UTF_8);
      }
    }
    InputStream in = BackendStandIn.class.getClassLoader().getResourceAsStream(SEED_RESOURCE_DIR + name);
    if (in == null) {
      throw new IOException("Backend stand-in seed " + name + " found neither in " + DEFAULT_SEED_DIR
          + " (or -D" + SEED_DIR_PROPERTY + ") nor on the class path under " + SEED_RESOURCE_DIR);
    }
    try {
      return new String(readAll(in), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  static Map<String, List<String>> parseForm(String text) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    if (text == null || text.isEmpty()) {
      return map;
    }
    for (String pair : text.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = decode(eq < 0 ? pair : pair.substring(0, eq));
      String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
      List<String> values = map.get(key);
      if (values == null) {
        values = new ArrayList<>();
        map.put(key, values);
      }
      values.add(value);
    }
    return map;
  }

  static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return s;
    }
  }

  /** Path segments are percent-decoded but "+" stays a plus. */
  private static String decodePath(String s) {
    return decode(s.replace("+", "%2B"));
  }

  private static String stripSlash(String s) {
    while (s.startsWith("/")) {
      s = s.substring(1);
    }
    return s;
  }
}
