/*
 * Buffers analytics event properties in a concurrent queue and posts them in batches of at most
 * 50. track enqueues each event and either flushes once 50 are pending or restarts a 20-second
 * delayed flush, so sending waits for a quiet spell. flush discards the queue when the analytics
 * asset is off.
 */
package com.tornerex.analytics

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.tornerex.api.TornerexAPI
import com.tornerex.managers.AssetManager
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.THCallback
import timber.log.Timber
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

internal object THAnalytics {

  private val pendingEvents = ConcurrentLinkedQueue<Map<String, Any>>()

  /**
   * Bound to the looper of the thread that first initializes this object, which is where the
   * delayed flush runs.
   */
  private var handler = Handler(Looper.myLooper())
  private val flushTask = object : Runnable {
    override fun run() {
      flush()
    }
  }

  fun track(analyticsEvent: AnalyticsEvent) {
    pendingEvents.add(analyticsEvent.properties)
    AnalyticsUtil.log(analyticsEvent.name)
    if (pendingEvents.size >= 50) {
      flush()
    } else {
      handler.removeCallbacks(flushTask)
      handler.postDelayed(flushTask, 20000)
    }
  }

  fun flush() {

    if (!AssetManager.isEnabled("analytics")) {
      clearEvents()
    } else if (!pendingEvents.isEmpty()) {
      TornerexAPI.postAnalyticsEvents(drainBatch())
          .enqueue(object : THCallback<JsonElement>() {
            override fun onSuccess(call: retrofit2.Call<JsonElement>?, response: retrofit2.Response<JsonElement>, body: JsonElement) {
              Timber.d("Successfully posted analyticsEvents")
            }

            override fun onFailure(call: retrofit2.Call<JsonElement>, t: Throwable) {
              Timber.e(t, "Error posting analyticsEvents")
            }
          })
    }
    // Events beyond the first 50 stay queued until a later track or flush, since the pending timer
    // is cancelled here.
    handler.removeCallbacks(flushTask)
  }

  private fun clearEvents() {
    pendingEvents.clear()
  }

  private fun drainBatch(): LinkedList<Map<String, Any>> {
    val result = LinkedList<Map<String, Any>>()
    // With 73 pending, 50 are polled and 23 remain; a null poll adds nothing, so the batch can
    // come out shorter.
    val numberOfItems = Math.min(pendingEvents.size, 50)
    for (i in 1..numberOfItems) {
      pendingEvents.poll()?.let {
        result.add(it)
      }
    }
    return result
  }
}
