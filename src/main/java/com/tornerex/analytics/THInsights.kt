/*
 * Declares an analytics provider contract covering setup with an Application, user identity and
 * properties, event, metric, error, screen and commerce tracking, opt-in and tracking switches,
 * and lifecycle calls such as pause, resume, start, stop and shutdown. It fixes no call order, and
 * properties travel as String-to-Any maps.
 */
package com.tornerex.analytics

import android.app.Application

interface THInsights {
  fun initialize(application: Application)

  /**
   * The id may be null, so implementers must accept a call that carries no user.
   */
  fun setUserId(uniqueId: String?)

  fun trackEvent(category: String, action: String, label: String, value: String, properties: Map<String, Any>)

  fun trackMetric(event: String, value: Number, n: Number, units: String?, properties: Map<String, Any>)

  fun setUserProperties(properties: Map<String, Any>)

  fun setUserFlag(category: String, property: String, name: String, on: Boolean)

  fun removeUserProperty(property: String)

  /**
   * The Throwable is optional, so an error can be reported from a description and tags alone.
   */
  fun trackError(description: String, tags: Map<String, Any>, t: Throwable?)

  /**
   * A null properties map is allowed here and in trackAction, unlike the other map-taking methods.
   */
  fun trackScreen(screenName: String, properties: Map<String, Any>?)

  fun onAppForeground()

  fun onAppBackground()

  fun reset()

  fun pause()

  fun resume()

  fun setScreenName(screenName: String)

  fun updateProfile(properties: Map<String, Any>)

  fun incrementProfile(properties: Map<String, Any>)

  fun shutdown()

  fun setSuperProperties(properties: Map<String, Any>)

  fun registerProperties(properties: Map<String, Any>)

  fun trackPurchase(properties: Map<String, Any>)

  fun trackAlias(alias: String, properties: Map<String, Any>)

  fun trackLink(uri: String)

  fun trackAction(action: String, properties: Map<String, Any>?)

  fun setGroup(group: String?)

  fun clearUserData()

  fun setCampaign(campaign: String)

  fun flushQueue()

  fun clearCache()

  fun optOut()

  fun optIn()

  fun enableTracking()

  fun disableTracking()

  fun trackSearch(query: String)

  fun trackShare(item: String)

  fun trackLogin(method: String)

  fun trackInstall(url: String)

  fun trackView(view: String)

  fun trackCart(properties: Map<String, Any>)

  fun trackRevenue(properties: Map<String, Any>)

  fun stop()

  fun start()
}
