/*
 * Models a slot tied to a single lot. The lot and parent-product ids are read through the slot's
 * metadata, and the lot image is looked up among its elements. Two mutable flags record whether an
 * impression was counted and whether lot details were shown. Instances are built by Gson through
 * createFrom, or from a Parcel through CREATOR and the Parcel constructor, which must read values
 * in exactly the order writeToParcel writes them.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.ElementCreator
import com.tornerex.models.slots.element.ImageElement
import com.tornerex.utils.readBoolean
import com.tornerex.utils.writeBoolean

@Keep
open class LotSlot(
    id: String,
    template: String,
    sequence: Long,
    metadata: SlotMetadata,
    overrides: List<Element>,
    elements: MutableList<Element>
) : Slot(id, template, sequence, metadata, overrides, elements), Parcelable {
    val lotId: Long
        get() = metadata.lotId

    val productParentId: Long
        get() = metadata.productParentId

    /**
     * A slot can be replaced only when its lot id is not a key of the map; for example, lotId 42
     * with a map holding key 42 gives false.
     */
    override fun isReplaceable(lotIds: Map<Long, FilteredLot>): Boolean = !lotIds.containsKey(lotId)

    /**
     * The cast throws if the "lot-image" entry is not an ImageElement.
     */
    open val lotImage: ImageElement
        get() = get("lot-image") as ImageElement

    /**
     * These flags sit outside the constructor, so in a parcel they travel after the six
     * constructor values.
     */
    var hasImpression = false
    var hasShownLotDetails = false

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readLong(),
        source.readParcelable(SlotMetadata::class.java.classLoader),
        source.createTypedArrayList(ElementCreator),
        source.createTypedArrayList(ElementCreator)
    ) {
        hasImpression = source.readBoolean()
        hasShownLotDetails = source.readBoolean()
    }

    /**
     * Writes id, template, sequence, metadata, overrides, elements and then both flags; any change
     * here must be mirrored in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(template)
        writeLong(sequence)
        writeParcelable(metadata, flags)
        writeTypedList(overrides)
        writeTypedList(elements)
        writeBoolean(hasImpression)
        writeBoolean(hasShownLotDetails)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun createEmpty(): LotSlot = LotSlot("", "", 0, SlotMetadata(0, 0), emptyList(), emptyList<Element>().toMutableList())
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : LotSlot {
            return context.deserialize(json, LotSlot::class.java)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LotSlot> = object : Parcelable.Creator<LotSlot> {
            override fun createFromParcel(source: Parcel): LotSlot {
                return LotSlot(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<LotSlot>(size)
        }
    }
}
