/*
 * Keeps one PubNub client for in-app notifications in step with the notification keys that
 * AssetManager publishes. Each keys emission runs refreshSubscription, which rebuilds the client
 * when there is none or the subscribe key changed, then subscribes to the current user's
 * notification channel. Incoming messages are moved to the UI thread. Those that come from that
 * channel and are JSON objects are parsed into InAppNotification and queued with
 * ThNotificationManager. The binder returned by onBind is created in onCreate and destroyed along
 * with the client in onDestroy.
 */
package com.tornerex.base.pubnub

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.provider.Settings
import androidx.lifecycle.Observer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNHeartbeatNotificationOptions
import com.pubnub.api.enums.PNReconnectionPolicy
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.tornerex.THConfig
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.model.notifications.InAppNotification
import com.tornerex.domain.repository.UserManager
import com.tornerex.managers.AssetManager
import com.tornerex.managers.InAppNotificationKeys
import com.tornerex.managers.ThNotificationManager
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.isJsonNotNull
import org.jetbrains.anko.runOnUiThread
import timber.log.Timber
import java.util.Arrays

class PubNubService : Service() {

  private lateinit var binder : IBinder
  private var pubNub : PubNub? = null
  private var currentChannel : String? = null

  /**
   * Held as a field so that onDestroy can remove this same instance, since observeForever has no
   * lifecycle owner to detach it.
   */
  private val keysObserver = Observer<InAppNotificationKeys?> {
    keys -> refreshSubscription(keys)
  }

  override fun onCreate() {
    super.onCreate()
    binder = PubNubServiceBinder()
    AssetManager.notificationKeysLiveData.observeForever(keysObserver)
  }

  override fun onBind(intent: Intent): IBinder {
    return binder
  }

  override fun onDestroy() {
    super.onDestroy()
    AssetManager.notificationKeysLiveData.removeObserver(keysObserver)
    ThNotificationManager.reset()
    destroyClient()
    (binder as PubNubServiceBinder).destroy()
  }

  /**
   * A message from any channel other than currentChannel is dropped silently, while a non-object
   * payload is logged as an error whatever its channel.
   */
  fun handleMessage(channel: String, json: JsonElement) {
    if (json.isJsonObject) {
      val messageJson: JsonElement? = json.asJsonObject
      if (channel == currentChannel) {
        val gson = GsonUtil.gson
        val notification: InAppNotification? = if (messageJson != null && messageJson.isJsonNotNull()) {
          gson.fromJson<InAppNotification>(messageJson, object : TypeToken<InAppNotification>() {}.type)
        } else null
        notification?.let { ThNotificationManager.enqueueNotification(it) }
      }
    } else {
      THInsightsManager.logError("Invalid PubNub message from [$channel]. Payload: $json")
    }
  }

  private fun refreshSubscription(keys: InAppNotificationKeys?) {
    val subKey: String? = keys?.subscribeKey
    if (pubNub != null) {
      // A null subKey differs from any configured key, so every refresh without keys rebuilds the
      // client, and setupClient then falls back to THConfig's key.
      if (pubNub?.configuration?.subscribeKey != subKey) {
        setupClient(subKey)
      }
    } else {
      setupClient(subKey)
    }

    val user = UserManager.getCurrentUser()
    // Overwritten on each refresh, even with null, so messages from a previous channel no longer
    // pass handleMessage's channel check.
    currentChannel = user?.notificationChannelName
    if (currentChannel != null && currentChannel!!.isNotEmpty()) {
      subscribe(currentChannel!!)
    }
  }

  private fun setupClient(key: String?) {
    Timber.d("Setting up a new PubNub client")
    // The old client is torn down first so that its listener stops delivering messages.
    if (pubNub != null) {
      destroyClient()
    }
    val config = PNConfiguration()
    config.subscribeTimeout = 10
    config.isSupressLeaveEvents = true
    config.reconnectionPolicy = PNReconnectionPolicy.LINEAR
    config.heartbeatNotificationOptions = PNHeartbeatNotificationOptions.ALL

    config.subscribeKey = key ?: THConfig.getSubscribeKey()
    val uuid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    // The device ID replaces the configuration's uuid only when it is non-empty.
    if (uuid.isNotEmpty()) {
      config.uuid = uuid
    }

    pubNub = PubNub(config)
    pubNub!!.addListener(pubNubListener)
  }

  private fun subscribe(channelName: String) {
    // A channel the client already lists is not subscribed again.
    if (pubNub != null && isSubscribed(pubNub!!, channelName)) {
      Timber.d("SLOTS - [PubNubService#subscribe] " + channelName + " already subscribed")
    } else {
      Timber.d("SLOTS - [PubNubService#subscribe] $channelName")
      pubNub?.subscribe()?.channels(Arrays.asList(channelName))?.execute()
    }
  }

  private fun destroyClient() {
    Timber.d("Destroying an existing PubNub client. $pubNub")
    pubNub?.removeListener(pubNubListener)
    pubNub?.destroy()
  }

  private fun isSubscribed(pNClient: PubNub, channelName: String) : Boolean {
    return pNClient.subscribedChannels.contains(channelName)
  }

  private val pubNubListener = object : SubscribeCallback() {
    override fun status(pubnub: PubNub, status: PNStatus) {
      if (status.isError) {
        THInsightsManager.logException("PubNub - ${status.category} | ${status.operation}")
      } else {
        Timber.d("PubNub Status - ${status.category} | ${status.operation}")
      }
    }

    override fun message(pubnub: PubNub, pubnubMessage: PNMessageResult) {
      // Moves handleMessage onto the UI thread, so notifications are queued with
      // ThNotificationManager from there.
      runOnUiThread { handleMessage(pubnubMessage.channel, pubnubMessage.message) }
    }

    override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
      // Noop
    }
  }
}
