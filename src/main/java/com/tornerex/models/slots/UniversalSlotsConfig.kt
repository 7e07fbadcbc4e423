package com.tornerex.models.slots

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

@Keep
data class UniversalSlotsConfig (
  @SerializedName("refresh_when_reach_lot_ids")
  private val refreshWhenReachId: List<Long>,

  @SerializedName("analytics")
  private var _analytics: Map<String, Any>?,

  @SerializedName("slot_abandoned_after_seconds")
  val abandonedAfterSeconds: Int) {
  /**
   * Gson can leave the backing field null when "analytics" is absent. Callers then get an empty
   * map, kept for later reads.
   */
  val analytics: Map<String, Any>
    get() {
      if (_analytics == null) {
        _analytics = HashMap<String, Any>()
      }
      return _analytics as Map<String, Any>
    }

  /**
   * Declared in the body, so equals, hashCode and copy ignore it.
   */
  private var lastRefreshedAt: Long = 0

  fun updateLastRefresh() {
    lastRefreshedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
  }

  /**
   * To be used for check if slots/lots should be refreshed, using timer, if the time passed between
   * [lastRefreshedAt] and currentTimeInSeconds its over a REFRESH_TIME it will return true.
   */
  fun shouldRefresh(): Boolean {
    // The comparison is strict. Before any update the value is 0, so the first check is true.
    // Updated at 1000 s, it turns true from 1301 s.
    return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) > (lastRefreshedAt + REFRESH_TIME)
  }

  /**
   * To be used for check if slots/lots should be refreshed, using id, if the id exist on [refreshWhenReachId]
   * it will return true.
   */
  fun shouldRefreshWithId(id: Long): Boolean {
    return refreshWhenReachId.contains(id)
  }

  companion object {
    private const val REFRESH_TIME = 300 // Time to refresh in seconds
  }
}
