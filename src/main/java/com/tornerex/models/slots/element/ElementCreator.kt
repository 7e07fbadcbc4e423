/*
 * Recreates Element subclasses from a Parcel by reading a leading type string and handing the rest
 * to that type's creator, falling back to GenericElement for unknown or null types.
 */
package com.tornerex.models.slots.element

import android.os.Parcel
import android.os.Parcelable

object ElementCreator : Parcelable.Creator<Element> {
    override fun createFromParcel(source: Parcel?): Element = when (source?.readString()) {
        Element.BID_BUTTON -> BidButtonElement.CREATOR.createFromParcel(source)
        Element.IMAGE -> ImageElement.CREATOR.createFromParcel(source)
        Element.TEXT -> TextElement.CREATOR.createFromParcel(source)
        Element.STOPWATCH -> StopwatchElement.CREATOR.createFromParcel(source)
        else -> GenericElement.CREATOR.createFromParcel(source)
    }

    override fun newArray(size: Int): Array<Element?> = arrayOfNulls(size)
}
