// Stand-in for the app's backend (not the real server): what the older generation's code reaches
// besides the REST API: PubNub's publish/subscribe protocol (the PubNub 3 client is pointed here
// by its origin), and the tracking URLs TrackingService fetches.
package com.tornerex.backend;

import static com.tornerex.backend.BackendStandIn.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornerex.backend.BackendStandIn.Failure;
import com.tornerex.backend.BackendStandIn.Reply;
import com.tornerex.backend.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OlderClientRoutes {
  /** How long a subscribe request waits for a message before it answers with none. */
  private static final long SUBSCRIBE_WAIT_MILLIS = 2000;

  /** Every published message, oldest first. Time token n + 1 stands after the first n messages. */
  private final List<Published> published = new ArrayList<>();

  private static final class Published {
    final String channel;
    final JsonElement message;

    Published(String channel, JsonElement message) {
      this.channel = channel;
      this.message = message;
    }
  }

  void register(BackendStandIn s) {
    // publish/<pub key>/<sub key>/0/<channel>/0/<message JSON>
    s.routeTail("GET", "publish/", this::publish);
    // subscribe/<sub key>/<channels>/0/<time token>: long-polls for the messages after the token
    s.routeTail("GET", "subscribe/", this::subscribe);
    s.routeTail("GET", "time/", r -> Reply.json(array(published.size() + 1)));
    s.routeTail("GET", "v2/presence/", r -> Reply.json(obj("status", 200, "message", "OK", "service", "Presence")));
    // tracking/<anything>: kept, as every request is (Store.getRequests)
    s.routeTail("GET", "tracking/", r -> Reply.json(obj("status", "ok")));
  }

  private Reply publish(Req r) throws Failure {
    String[] parts = r.var(0).split("/", 6);
    if (parts.length < 6) {
      throw new Failure(400, "Expected publish/<pub key>/<sub key>/0/<channel>/0/<message>.");
    }
    JsonElement message;
    try {
      message = JsonParser.parseString(parts[5]);
    } catch (RuntimeException e) {
      throw new Failure(400, "The message is not valid JSON.");
    }
    published.add(new Published(parts[3], message));
    r.store.notifyAll();
    JsonArray answer = new JsonArray();
    answer.add(1);
    answer.add("Sent");
    answer.add(String.valueOf(published.size() + 1));
    return Reply.json(answer);
  }

  /** Runs holding the store's lock, which wait() gives up while no message is there. */
  private Reply subscribe(Req r) throws Failure {
    String[] parts = r.var(0).split("/");
    if (parts.length < 4) {
      throw new Failure(400, "Expected subscribe/<sub key>/<channels>/0/<time token>.");
    }
    List<String> channels = Arrays.asList(parts[1].split(","));
    long token;
    try {
      token = Long.parseLong(parts[3]);
    } catch (NumberFormatException e) {
      throw new Failure(400, "Bad time token: " + parts[3]);
    }
    if (token == 0) {
      return Reply.json(array(published.size() + 1));
    }
    long end = System.currentTimeMillis() + SUBSCRIBE_WAIT_MILLIS;
    while (true) {
      JsonArray messages = new JsonArray();
      List<String> from = new ArrayList<>();
      for (int i = (int) Math.max(0, Math.min(token - 1, published.size())); i < published.size(); i++) {
        if (channels.contains(published.get(i).channel)) {
          messages.add(published.get(i).message);
          from.add(published.get(i).channel);
        }
      }
      long left = end - System.currentTimeMillis();
      if (messages.size() > 0 || left <= 0) {
        JsonArray answer = array(published.size() + 1);
        answer.set(0, messages);
        if (channels.size() > 1) {
          answer.add(String.join(",", from));
        }
        return Reply.json(answer);
      }
      try {
        r.store.wait(left);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return Reply.json(array(published.size() + 1));
      }
    }
  }

  /** [[], "<time token>"] */
  private static JsonArray array(long token) {
    JsonArray answer = new JsonArray();
    answer.add(new JsonArray());
    answer.add(String.valueOf(token));
    return answer;
  }
}
