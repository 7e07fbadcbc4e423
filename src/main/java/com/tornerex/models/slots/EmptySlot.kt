/*
 * Models a placeholder slot with no elements or overrides that is never replaceable. create builds
 * the default instance. The Parcel round-trip writes and reads six values in one fixed order.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable

import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.ElementCreator

class EmptySlot(
    id: String,
    template: String,
    sequence: Long,
    metadata: SlotMetadata,
    overrides: List<Element>,
    elements: MutableList<Element>
) : Slot(id, template, sequence, metadata, overrides, elements), Parcelable {

    /**
     * Reads the six values in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readParcelable<Parcelable>(SlotMetadata::class.java.classLoader) as SlotMetadata,
            source.createTypedArrayList(ElementCreator),
            source.createTypedArrayList(ElementCreator)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(template)
        writeLong(sequence)
        writeParcelable(metadata, 0)
        writeTypedList(overrides)
        writeTypedList(elements)
    }

    /**
     * Always false whatever lotIds holds, so replacement checks never swap this slot out.
     */
    override fun isReplaceable(lotIds: Map<Long, FilteredLot>) = false

    companion object {
        fun create(): EmptySlot {
            // The default has an empty id, the template "EmptySlot", sequence 0 and empty lists.
            // The elements list is made mutable because the constructor requires a MutableList.
            return EmptySlot(
                    "",
                    "EmptySlot",
                    0,
                    SlotMetadata(0, 0),
                    emptyList(),
                    emptyList<Element>().toMutableList()
            )
        }

        @JvmField val CREATOR: Parcelable.Creator<EmptySlot> = object : Parcelable.Creator<EmptySlot> {
            override fun createFromParcel(source: Parcel): EmptySlot = EmptySlot(source)
            override fun newArray(size: Int): Array<EmptySlot?> = arrayOfNulls(size)
        }
    }
}
