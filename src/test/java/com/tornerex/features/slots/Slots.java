package com.tornerex.features.slots;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.content.deserializer.ElementDeserializer;
import com.tornerex.content.deserializer.SlotDeserializer;
import com.tornerex.content.deserializer.TranslationContainerDeserializer;
import com.tornerex.content.deserializer.UniversalSlotsDeserializer;
import com.tornerex.managers.TranslationsContainer;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.UniversalSlots;
import com.tornerex.models.slots.element.Element;
import com.tornerex.utils.GsonUtil;
import java.io.IOException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend stand-in's live slots as the app reads them, and what a bidder does there. */
final class Slots {
  static final String DEMO_SECRET = "demo-secret-0001";
  static final String SAM_SECRET = "sam-secret-0002";

  /** The app's Gson with the slot deserializers, as the REST client and the PubNub binder have it. */
  static final Gson GSON = GsonUtil.getGson().newBuilder()
      .registerTypeAdapter(UniversalSlots.class, UniversalSlotsDeserializer.INSTANCE)
      .registerTypeAdapter(LotSlot.class, SlotDeserializer.INSTANCE)
      .registerTypeAdapter(Element.class, ElementDeserializer.INSTANCE)
      .registerTypeAdapter(TranslationsContainer.class, TranslationContainerDeserializer.INSTANCE)
      .create();

  private Slots() {}

  /** slots/universal.json for the user of the secret. */
  static JsonObject universal(Backend backend, String secret) {
    return JsonParser.parseString(call(backend, new Request.Builder()
        .url(backend.server.getBaseUrl() + "slots/universal.json"), secret)).getAsJsonObject();
  }

  /** The document parsed as the app does (translations set up on the way). */
  static UniversalSlots parse(JsonObject universal) {
    return GSON.fromJson(universal, UniversalSlots.class);
  }

  /** The live slot showing the lot, as the backend would publish it now. */
  static JsonObject slotOf(Backend backend, String secret, long lotId) {
    for (com.google.gson.JsonElement e : universal(backend, secret).getAsJsonArray("slots")) {
      JsonObject slot = e.getAsJsonObject();
      if (slot.getAsJsonObject("metadata").get("lot_id").getAsLong() == lotId) {
        return slot;
      }
    }
    throw new AssertionError("no live slot for lot " + lotId);
  }

  static LotSlot read(JsonObject slot) {
    return GSON.fromJson(slot, LotSlot.class);
  }

  /** Another bidder's bid, straight to the backend. */
  static void bid(Backend backend, String secret, long lotId, long amount) {
    call(backend, new Request.Builder().url(backend.server.getBaseUrl() + "bids.json")
        .post(new FormBody.Builder().add("bid[lot_id]", String.valueOf(lotId))
            .add("bid[amount_local]", String.valueOf(amount)).add("bid[confirmed]", "true").build()), secret);
  }

  private static String call(Backend backend, Request.Builder request, String secret) {
    if (secret != null) {
      request.header("X-User-Secret", secret);
    }
    try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
      return response.body().string();
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
