/*
 * Builds an immutable slots payload from a Gson JSON object; the constructor is private, so
 * `Factory.create` is the only way in. Each nested key is deserialized through the supplied
 * context only when it is present and not JSON null. Optional lists such as slots, banners and
 * filters stay null when absent. The "lots" array is also indexed by lot id into
 * `filteredLotsMap`.
 */
package com.tornerex.models.slots

import android.util.ArrayMap
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull

data class UniversalSlots private constructor(
  val channel: String,
  val slots: List<LotSlot>?,
  val upcomingSlots: List<LotSlot>?,
  val pushInfo: PushInfo?,
  val parameterKey: String,
  val subscribeKey: String?,
  val lotChannelPrefix: String,
  val config: UniversalSlotsConfig,
  val overrideGroups: List<String>,
  val banners: List<GenericBanner>?,
  val slotFilters: List<SlotFilter>?,
  val filteredLotsMap: Map<Long, FilteredLot>
) {
  companion object Factory {
    fun create(context: JsonDeserializationContext, json: JsonObject): UniversalSlots {
      // A missing or null "lots" key leaves this null, which produces an empty map below.
      val lots: List<FilteredLot>? = json.get("lots")?.takeIf { it.isJsonNotNull() }?.let {
        context.deserialize<List<FilteredLot>>(it, object: TypeToken<List<FilteredLot>>() {}.type)
      }
      // The map is pre-sized to the lot count, and a repeated lotId keeps the last entry: ids 5,
      // 5, 7 give two entries, with 5 mapped to the second lot.
      val lotMap: Map<Long, FilteredLot> = ArrayMap<Long, FilteredLot>(lots?.size ?: 0).apply {
        lots?.forEach { put(it.lotId, it) }
      }.let { it }

      return UniversalSlots(
        channel = json.getString("channel"),
        subscribeKey = json.getString("subscribe_key"),
        lotChannelPrefix = json.getString("lot_channel_prefix"),
        config = json.get("config")?.takeIf { it.isJsonNotNull() }?.let {
          // The `as` cast to a non-null type means a missing or null "config" throws here instead
          // of yielding null; `parameterKey` and `overrideGroups` below behave the same way.
          context.deserialize<UniversalSlotsConfig>(it, object: TypeToken<UniversalSlotsConfig>() {}.type)
        } as UniversalSlotsConfig,
        slots = json.get("slots")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<List<LotSlot>>(it, object: TypeToken<List<LotSlot>>() {}.type)
        },
        upcomingSlots = json.get("upcoming_slots")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<List<LotSlot>>(it, object: TypeToken<List<LotSlot>>() {}.type)
        },
        pushInfo = json.get("push")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<PushInfo>(it, object: TypeToken<PushInfo>() {}.type)
        },
        parameterKey = json.get("parameter_key")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<String>(it, object: TypeToken<String>() {}.type)
        } as String,
        overrideGroups = json.get("override_groups")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<List<String>>(it, object: TypeToken<List<String>>() {}.type)
        } as List<String>,
        banners = json.get("banners")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<List<GenericBanner>?>(it, object: TypeToken<List<GenericBanner>>() {}.type)
        },
        slotFilters = json.get("slot_filters")?.takeIf { it.isJsonNotNull() }?.let {
          context.deserialize<List<SlotFilter>?>(it, object: TypeToken<List<SlotFilter>>() {}.type)
        },
        filteredLotsMap = lotMap
      )
    }
  }
}
