/*
 * Describes a slot filter by id and name, readable from JSON through the serialized names and
 * passed between Android components as a Parcelable. Writing and reading use the same field order,
 * and the CREATOR rebuilds instances from a Parcel.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SlotFilter(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?
) : Parcelable {

  /**
   * Reads id then name, the order writeToParcel writes them; either may be null.
   */
  constructor(source: Parcel) : this(source.readString(), source.readString())

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
  }

  // filters are identified by id only
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SlotFilter) return false
    return id == other.id
  }

  /**
   * A null id hashes to 0, matching equals, which treats two null ids as equal.
   */
  override fun hashCode(): Int {
    return id?.hashCode() ?: 0
  }

  override fun describeContents(): Int = 0

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, where Android looks for it when unparcelling.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<SlotFilter> = object : Parcelable.Creator<SlotFilter> {
      override fun createFromParcel(source: Parcel): SlotFilter = SlotFilter(source)
      override fun newArray(size: Int): Array<SlotFilter?> = arrayOfNulls(size)
    }
  }
}
