/*
 * Receives AppsFlyer attribution callbacks and turns deep-link data into an analytics event and a
 * sticky EventBus event that carries a notification-style bundle. Install data is forwarded only
 * on first launch and is tagged as deferred. App-open data is always passed on. Both paths go
 * through handleDeepLink, which acts only when af_deeplink parses to true, and failure messages go
 * to the insights tracker.
 */
package com.tornerex.conversion

import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.tornerex.THApplication
import com.tornerex.analytics.THAnalyticsSource
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.features.home.event.OnDeeplinkPending
import com.tornerex.push.PushNotificationHandler
import com.tornerex.utils.AnalyticsUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

object AFConversionListener : AppsFlyerConversionListener {
  // Install attribution data
  override fun onInstallConversionDataLoaded(data: MutableMap<String, String>?) {
    Timber.d("AF install attribution data: $data")

    data?.let {
      // String.toBoolean is true only for "true" in any letter case, and a missing key gives null,
      // so either case skips the deferred link.
      if (it["is_first_launch"]?.toBoolean() == true) {
        handleDeepLink(it, "af_deferred_deep_link_received")
      }
    }
  }

  // App open attribution data
  override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
    Timber.d("AF app open attribution data: $data")

    handleDeepLink(data, "deep_link_received")
  }

  override fun onInstallConversionFailure(errorMsg: String?) {
    errorMsg?.let { THInsightsManager.track(it) }
  }

  override fun onAttributionFailure(errorMsg: String?) {
    errorMsg?.let { THInsightsManager.track(it) }
  }

  private fun handleDeepLink(data: MutableMap<String, String>?, eventName: String) {
    data?.let {
      // Any value other than "true", or no map at all, leaves the link unhandled.
      when (data["af_deeplink"]?.toBoolean()) {
        true -> {
          // The Uri is rebuilt from separate host, scheme and path keys, and a missing key leaves
          // that part of the Uri empty.
          val deepLink = Uri.Builder().authority(data["host"]).scheme(data["scheme"]).path(data["path"]).build()
          val event = UserEventBuilder.create(eventName)
            .withProperty("source", it["media_source"])
            .withProperty("status", it["af_status"])
            .withProperty("deep_link", deepLink.toString())
            .build()

          AnalyticsUtil.track(event)

          // A sticky post keeps the last OnDeeplinkPending for subscribers that register later,
          // and the event name picks the deferred or the direct source.
          EventBus.getDefault().postSticky(OnDeeplinkPending(PushNotificationHandler.buildBundle(THApplication.getInstance(), deepLink,
            if (eventName == "af_deferred_deep_link_received") THAnalyticsSource.AF_DF_LINK.source else THAnalyticsSource.AF_LINK.source)))
        }
        else -> {}
      }
    }
  }
}
