package com.tornerex.base.pubnub

import android.os.Binder
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.tornerex.analytics.THInsightsManager
import com.tornerex.content.deserializer.ElementDeserializer
import com.tornerex.content.deserializer.SlotDeserializer
import com.tornerex.models.slots.LotSlot
import com.tornerex.models.slots.UniversalSlotsConfig
import com.tornerex.models.slots.element.Element
import com.tornerex.utils.GsonUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * The live slots' side of the service: one PubNub client on the slots' subscribe key (from
 * slots/universal.json). Each slot message on a subscribed channel is read as a LotSlot and posted
 * on the main thread, where PubNubBoundFragment.onSlotReceived takes it.
 */
class PubNubServiceBinder : Binder() {

  private val gson: Gson = GsonUtil.gson.newBuilder()
      .registerTypeAdapter(LotSlot::class.java, SlotDeserializer)
      .registerTypeAdapter(Element::class.java, ElementDeserializer)
      .create()
  private val mainThread = Handler(Looper.getMainLooper())
  private var pubNub: PubNub? = null

  /**
   * A client on the given key; a client on another key is replaced.
   */
  fun initialize(subscribeKey: String?, config: UniversalSlotsConfig?) {
    if (subscribeKey.isNullOrEmpty() || pubNub?.configuration?.subscribeKey == subscribeKey) {
      return
    }
    destroy()
    val configuration = PNConfiguration()
    configuration.subscribeKey = subscribeKey
    configuration.isSupressLeaveEvents = true
    pubNub = PubNub(configuration).also { it.addListener(listener) }
  }

  /**
   * With reRequest, the channel's last message is fetched too, so a slot that missed updates
   * while off screen gets its current state.
   */
  fun subscribe(channel: String, reRequest: Boolean) {
    val client = pubNub ?: throw IllegalStateException("PubNub is not initialized")
    if (!client.subscribedChannels.contains(channel)) {
      Timber.d("SLOTS - [PubNubServiceBinder#subscribe] %s", channel)
      client.subscribe().channels(listOf(channel)).execute()
    }
    if (reRequest) {
      client.history().channel(channel).count(1).async(object : PNCallback<PNHistoryResult>() {
        override fun onResponse(result: PNHistoryResult?, status: PNStatus) {
          result?.messages?.forEach { deliver(channel, it.entry) }
        }
      })
    }
  }

  /**
   * Stops the client, its threads and connections, when the service is destroyed.
   */
  fun destroy() {
    pubNub?.let {
      it.removeListener(listener)
      it.destroy()
    }
    pubNub = null
  }

  fun unsubscribe(channel: String) {
    pubNub?.unsubscribe()?.channels(listOf(channel))?.execute()
  }

  private fun deliver(channel: String, message: JsonElement?) {
    val slot = try {
      if (message != null && message.isJsonObject) gson.fromJson(message, LotSlot::class.java) else null
    } catch (e: RuntimeException) {
      null
    }
    if (slot == null) {
      THInsightsManager.logError("Invalid slot message from [$channel]. Payload: $message")
      return
    }
    mainThread.post { EventBus.getDefault().post(slot) }
  }

  private val listener = object : SubscribeCallback() {
    override fun status(pubnub: PubNub, status: PNStatus) {
      Timber.d("PubNub slots status - ${status.category} | ${status.operation}")
    }

    override fun message(pubnub: PubNub, message: PNMessageResult) {
      deliver(message.channel, message.message)
    }

    override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
      // Noop
    }
  }
}
