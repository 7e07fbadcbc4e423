/*
 * Models an auction lot slot on top of LotSlot's element handling, adding bid-button state, a
 * countdown to the next expected message and a won flag. init turns the relative nextMessageIn
 * seconds into the absolute nextMessageInAt timestamp, which then drives needsFetchingFromPubNub
 * and isReplaceable. Incoming elements pass through replaceWith, which carries a confirmed bid
 * forward and resets the button timer. Overrides pass through replaceWithOverride, which records
 * wins and applies refresh timers before deferring to the parent. The parcel constructor must read
 * values in exactly the order writeToParcel writes them.
 */
package com.tornerex.models.slots

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.tornerex.models.slots.element.BidButtonElement
import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.ElementCreator
import com.tornerex.models.slots.element.TextElement
import com.tornerex.utils.DateTimeUtil
import com.tornerex.utils.readBoolean
import com.tornerex.utils.writeBoolean

import java.util.Calendar

@Keep
class AuctionSlot(
    id: String,
    template: String,
    sequence: Long,
    metadata: SlotMetadata,
    overrides: List<Element>,
    elements: MutableList<Element>,
    @SerializedName("next_message_in") var nextMessageIn: Int = 0
) : LotSlot(id, template, sequence, metadata, overrides, elements), Parcelable {
    /**
     * Set to true only by a "won" bid-button override, or copied from a newer slot in
     * updateWithSlot.
     */
    var isWin = false
        private set

    /**
     * Epoch millis that init sets to now plus nextMessageIn seconds, so 30 seconds at 12:00:00
     * gives 12:00:30.
     */
    var nextMessageInAt: Long = 0

    /**
     * Use this variable to check if a slot needs fetching missed messages from PubNub
     */
    var needsFetchingFromPubNub: Boolean = false
        get() = field || DateTimeUtil.millisUntil(nextMessageInAt) <= 0

    /**
     * Both conditions must hold; a disabled button whose timer is "active" counts as up-next below
     * instead.
     */
    val isClosed: Boolean
        get() = bidButton.state == "disabled" && bidButton.timer == "closed"

    val isShowingUpNext: Boolean
        get() = bidButton.state == "disabled" && bidButton.timer == "active"

    /**
     * Uses a hard cast, so it throws if the slot lacks a bid-button element; the text accessors
     * below return null instead.
     */
    val bidButton: BidButtonElement
        get() = get("bid-button") as BidButtonElement

    val ratingCount: TextElement?
        get() = get("rating-count") as? TextElement

    val highBidder: TextElement?
        get() = get("high-bidder") as? TextElement

    val ratingAvg: TextElement?
        get() = get("rating-avg") as? TextElement

    val lotTitle: TextElement?
        get() = get("lot-title") as? TextElement

    val bidCount: TextElement?
        get() = get("bid-count") as? TextElement

    val discount: TextElement?
        get() = get("discount") as? TextElement

    val scarcity: TextElement?
        get() = get("scarcity") as? TextElement

    val retail: TextElement?
        get() = get("retail") as? TextElement

    /**
     * Looked up under the element id "slot-header".
     */
    val dealDropBadge: TextElement?
        get() = get("slot-header") as? TextElement

    /**
     * The first seven values feed the primary constructor, in the same order writeToParcel writes
     * them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readParcelable<Parcelable>(SlotMetadata::class.java.classLoader) as SlotMetadata,
            source.createTypedArrayList(ElementCreator),
            source.createTypedArrayList(ElementCreator),
            source.readInt()
    ) {
        run {
            // Restores the saved deadline instead of recomputing it, so a restored slot keeps its
            // original countdown.
            this.nextMessageInAt = source.readLong()
            // Restores the stored flag, but the getter still ORs in the deadline check.
            this.needsFetchingFromPubNub = source.readBoolean()
        }
    }

    /**
     * Calendar.getInstance() is the current time, and nextMessageIn seconds are added to it.
     */
    override fun init() = with(Calendar.getInstance()) {
        add(Calendar.SECOND, nextMessageIn)
        nextMessageInAt = timeInMillis
    }

    override fun isReplaceable(lotIds: Map<Long, FilteredLot>): Boolean {
        // && binds tighter than ||, so a closed auction whose deadline has passed is replaceable
        // even when the parent rule says no.
        return super.isReplaceable(lotIds) || isClosed && DateTimeUtil.millisUntil(nextMessageInAt) <= 0
    }

    override fun replaceWith(newElements: List<Element>) {
        for (newElement in newElements) {
            if ("bid-button" == newElement.id) {
                // Keep showing a confirmed bid while the incoming bid-button
                // carries the same amount as the current one.
                val newBidButton = newElement as BidButtonElement
                // Read before replaceWith(newElement) below swaps it, so this is still the button
                // being replaced.
                val oldBidButton = get("bid-button") as BidButtonElement

                // With the old button at confirm 5 and the new one also at 5, the new button keeps
                // confirm and stops pulsing.
                if ("confirm" == oldBidButton.state && newBidButton.amount == oldBidButton.amount) {
                    newBidButton.pulse = false
                    newBidButton.state = "confirm"
                    newBidButton.amount = oldBidButton.amount
                }

                // For example, old "bidding" at 5 and new at 6 means the new bid shows for 2 extra
                // seconds.
                if (("confirm" == oldBidButton.state ||
                                "bidding" == oldBidButton.state ||
                                "waiting" == oldBidButton.state) && newBidButton.amount > oldBidButton.amount) {
                    newBidButton.expiresInSeconds = 2 // updated bid will show for extra 2 seconds
                }

                // Every incoming bid-button has its timer reset from the current nextMessageIn.
                newBidButton.setupTimer(nextMessageIn)
            }

            replaceWith(newElement)
        }
    }

    /**
     * Returns true when a refresh timer was applied directly to the old button, skipping the
     * parent's handling.
     */
    override fun replaceWithOverride(override: Element, element: Element?): Boolean {
        when (override.type) {
            "bid-button" -> {
                val overrideBidButton = override as BidButtonElement
                // A hard cast, so element must be a non-null bid-button whenever the override is
                // one.
                val oldBidButton = element as BidButtonElement
                if ("won" == overrideBidButton.state) {
                    // The won override still falls through to the parent's replacement below.
                    isWin = true
                } else {
                    val refreshTimer = overrideBidButton.expiresInSeconds

                    // A positive refresh timer only extends the current bid-button
                    if (refreshTimer > 0) {
                        oldBidButton.expiresInSeconds = refreshTimer
                        return true
                    }
                }
            }
        }
        return super.replaceWithOverride(override, element)
    }

    override fun updateWithSlot(newSlot: Slot, groups: List<String>): Boolean {
        // The cast runs before the parent check, so a slot of another type throws here.
        val auctionSlot = newSlot as AuctionSlot

        // The auction fields are copied only when the parent reports that it accepted the update.
        if (super.updateWithSlot(newSlot, groups)) {
            this.isWin = auctionSlot.isWin
            this.nextMessageIn = auctionSlot.nextMessageIn
            this.nextMessageInAt = auctionSlot.nextMessageInAt
            this.needsFetchingFromPubNub = auctionSlot.needsFetchingFromPubNub

            return true
        }

        return false
    }

    /**
     * Order is fixed: the parcel constructor reads these nine values in this sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(template)
        writeLong(sequence)
        writeParcelable(metadata, 0)
        writeTypedList(overrides)
        writeTypedList(elements)
        writeInt(nextMessageIn)
        writeLong(nextMessageInAt)
        writeBoolean(needsFetchingFromPubNub)
    }

    override fun describeContents() = 0

    companion object {
        fun createFrom(
            json: JsonObject,
            context: JsonDeserializationContext
        ): AuctionSlot {
            return context.deserialize(json, AuctionSlot::class.java)
        }

        @JvmField val CREATOR: Parcelable.Creator<AuctionSlot> = object : Parcelable.Creator<AuctionSlot> {
            override fun createFromParcel(source: Parcel): AuctionSlot = AuctionSlot(source)
            override fun newArray(size: Int): Array<AuctionSlot?> = arrayOfNulls(size)
        }
    }
}
