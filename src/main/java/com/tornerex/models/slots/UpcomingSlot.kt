/*
 * A `LotSlot` with a countdown end time, built from Gson through `createFrom` or rebuilt from a
 * `Parcel`. The timer is held in seconds and exposed in milliseconds. Named elements are looked up
 * through the inherited `get` and cast. An expired timer makes the slot replaceable.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.ElementCreator
import com.tornerex.models.slots.element.StopwatchElement
import com.tornerex.models.slots.element.TextElement
import com.tornerex.utils.DateTimeUtil

@Keep
class UpcomingSlot(id: String, template: String, sequence: Long, metadata: SlotMetadata, overrides: List<Element>, elements: MutableList<Element>, timerEndsAt: Long) : LotSlot(id, template, sequence, metadata, overrides, elements), Parcelable {
  @SerializedName("timer_ends_at")
  private var _timerEndsAt = timerEndsAt

  /**
   * [_timerEndsAt] is in seconds; multiplied by 1000 to get milliseconds.
   */
  val timerEndsAt: Long
    get() = _timerEndsAt * 1000

  /**
   * Unlike `retail` and `discount`, this casts to a non-null type, so a null result from `get`
   * throws.
   */
  val stopwatch: StopwatchElement
    get() = get("stopwatch") as StopwatchElement

  val retail: TextElement?
    get() = get("retail") as TextElement?

  val discount: TextElement?
    get() = get("discount") as TextElement?

  constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readLong(),
    source.readParcelable<SlotMetadata>(SlotMetadata::class.java.classLoader),
    source.createTypedArrayList(ElementCreator),
    source.createTypedArrayList(ElementCreator),
    source.readLong()
  )

  /**
   * Replaceable if the base check passes, or once `DateTimeUtil.secondsUntil` of the millisecond
   * end time is zero or less.
   */
  override fun isReplaceable(lotIds: Map<Long, FilteredLot>): Boolean {
    return super.isReplaceable(lotIds) || DateTimeUtil.secondsUntil(timerEndsAt) <= 0
  }

  /**
   * The write order must match the `Parcel` constructor's read order exactly. The raw seconds are
   * written, not the getter's milliseconds, so that 90 round-trips as 90 rather than 90000.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(id)
    writeString(template)
    writeLong(sequence)
    writeParcelable(metadata, 0)
    writeTypedList(overrides)
    writeTypedList(elements)
    writeLong(_timerEndsAt)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UpcomingSlot> = object : Parcelable.Creator<UpcomingSlot> {
      override fun createFromParcel(source: Parcel): UpcomingSlot = UpcomingSlot(source)
      override fun newArray(size: Int): Array<UpcomingSlot?> = arrayOfNulls(size)
    }

    /**
     * Gson fills `_timerEndsAt` from "timer_ends_at" by reflection, in seconds.
     */
    fun createFrom(json: JsonObject, context: JsonDeserializationContext): UpcomingSlot {
      return context.deserialize(json, UpcomingSlot::class.java)
    }
  }
}
