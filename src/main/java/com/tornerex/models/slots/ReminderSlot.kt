/*
 * Works as a LotSlot whose elements include a "body" text element. Its parcel format holds the
 * same six values as LotSlot but leaves out the impression and lot-details flags, so after a
 * parcel round trip both flags are false again. Gson builds it through createFrom, and its own
 * CREATOR rebuilds it from a Parcel.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.ElementCreator
import com.tornerex.models.slots.element.TextElement

@Keep
class ReminderSlot(
    id: String,
    template: String,
    sequence: Long,
    metadata: SlotMetadata,
    overrides: List<Element>,
    elements: MutableList<Element>
) : LotSlot(id, template, sequence, metadata, overrides, elements), Parcelable {
    /**
     * The cast throws if the "body" entry is not a TextElement.
     */
    val body: TextElement
        get() = get("body") as TextElement

    /**
     * Reads only the six constructor values, in the order writeToParcel below writes them, and
     * skips the two flags.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readLong(),
        source.readParcelable(SlotMetadata::class.java.classLoader),
        source.createTypedArrayList(ElementCreator),
        source.createTypedArrayList(ElementCreator)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(template)
        writeLong(sequence)
        writeParcelable(metadata, 0)
        writeTypedList(overrides)
        writeTypedList(elements)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : ReminderSlot {
            return context.deserialize(json, ReminderSlot::class.java)
        }

        /**
         * Because Android looks CREATOR up on the concrete class, this field makes unparceling
         * yield a ReminderSlot rather than a plain LotSlot.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderSlot> = object : Parcelable.Creator<ReminderSlot> {
            override fun createFromParcel(source: Parcel): ReminderSlot {
                return ReminderSlot(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<ReminderSlot>(size)
        }
    }
}
