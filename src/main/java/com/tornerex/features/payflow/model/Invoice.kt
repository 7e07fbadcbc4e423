/*
 * Holds one invoice as Gson parses it from the JSON keys in its SerializedName annotations, and
 * implements Parcelable so it can travel in a Bundle or Intent. The Parcel constructor and
 * writeToParcel must keep the same field order, and Android rebuilds the object through CREATOR.
 */
package com.tornerex.features.payflow.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.tornerex.utils.DateTimeUtil
import java.text.ParseException
import timber.log.Timber

data class Invoice(
    @SerializedName("id") val id: Long?,
    @SerializedName("lot_id") val lotId: Long?,
    @SerializedName("total") val total: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("paid_at") private val paidAt: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("cancelable_at") private val cancellableAt: String?
) : Parcelable {
  /**
   * Reads fields in writeToParcel's order: two Longs through readValue, which keeps null, then
   * five strings.
   */
  constructor(source: Parcel) : this(
      source.readValue(Long::class.java.classLoader) as Long?,
      source.readValue(Long::class.java.classLoader) as Long?,
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString()
  )

  /**
   * Gives 0 when cancellableAt is null or fails to parse; the ParseException is logged, not
   * thrown.
   */
  fun getCancellableAtMillis(): Long {
    var timestamp: Long = 0
    try {
      timestamp = cancellableAt?.let { DateTimeUtil.parseIso8601(it) } ?: 0
    } catch (e: ParseException) {
      Timber.e(e, "Error parsing date $cancellableAt")
    }

    return timestamp
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeValue(id)
      writeValue(lotId)
      writeString(total)
      writeString(image)
      writeString(paidAt)
      writeString(description)
      writeString(cancellableAt)
    }
  }

  /**
   * Android looks up a static field named CREATOR, and JvmField exposes it as a field rather than
   * a getter.
   */
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Invoice> = object : Parcelable.Creator<Invoice> {
      override fun createFromParcel(source: Parcel): Invoice = Invoice(source)
      override fun newArray(size: Int): Array<Invoice?> = arrayOfNulls(size)
    }
  }
}
