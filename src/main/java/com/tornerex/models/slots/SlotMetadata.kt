/*
 * Carries the lot id and parent product id of a slot, mapped from JSON by the serialized names and
 * parcelled as two longs. Keep stops shrinking from removing or renaming the class that
 * reflection-based parsing relies on.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SlotMetadata(
    @SerializedName("lot_id") val lotId: Long,
    @SerializedName("product_parent_id") val productParentId: Long
) : Parcelable {

  /**
   * Reads lotId then productParentId, the same order writeToParcel uses; swapping either side
   * would mix the two values.
   */
  constructor(source: Parcel) : this(source.readLong(), source.readLong())

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(lotId)
    dest.writeLong(productParentId)
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SlotMetadata> = object : Parcelable.Creator<SlotMetadata> {
      override fun createFromParcel(source: Parcel): SlotMetadata = SlotMetadata(source)
      override fun newArray(size: Int): Array<SlotMetadata?> = arrayOfNulls(size)
    }
  }
}
