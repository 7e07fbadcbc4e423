/*
 * Models a bid button slot element, built from server JSON by createFrom or restored from a
 * Parcel, on top of GenericElement. Its texts come from Element's cached translation lookup using
 * the element's parameters, while bid and shipping figures are read straight from per-language
 * entries in parameters. Timing is kept as absolute epoch milliseconds: expiresInEndMillis is
 * filled only when expiresInSeconds is assigned, and the timer pair only by setupTimer, so a
 * freshly parsed element has all three at zero. The Parcel reads in the secondary constructor must
 * mirror writeToParcel field for field.
 */
package com.tornerex.models.slots.element

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.managers.TranslationManager
import com.tornerex.utils.getBoolean
import com.tornerex.utils.getInt
import com.tornerex.utils.getLong
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull
import com.tornerex.utils.readJsonObject
import java.util.Calendar

class BidButtonElement(
        id: String,
        type: String,
        priority: Int = 0,
        parameters: JsonObject?,
        overrideGroups: List<String>?,
        val lotId: Long,
        var pulse: Boolean,
        var state: String,
        val timer: String,
        private val titleKey: String,
        private val amountKey: String,
        private val subtitleKey: String,
        private val confirmationTitleKey: String,
        private val confirmationSubTitleKey: String,
        expiresInSeconds: Int?,
        expiresInEndMillis: Long,
        timerEndMillis: Long,
        timerStartMillis: Long) : GenericElement(id, type, priority, parameters, overrideGroups), Parcelable {

    /**
     * Nullable so a missing value can be held; the public expiresInSeconds getter maps null to 0,
     * which is also what a Parcel round trip restores.
     */
    private var storedExpiresInSeconds: Int? = expiresInSeconds

    var expiresInEndMillis: Long = expiresInEndMillis
        private set
    var timerEndMillis: Long = timerEndMillis
        private set
    var timerStartMillis: Long = timerStartMillis
        private set

    /**
     * Each of these four reads parameters[field][TranslationManager.language] and falls back to 0
     * or an empty string when parameters, the field or the language entry is absent; a field that
     * is present but not a JSON object makes asJsonObject throw.
     */
    val bidAmount: Int
        get() = parameters?.get("bid_amount")?.asJsonObject
                ?.get(TranslationManager.language)?.asInt ?: 0

    val shippingAmount: Int
        get() = parameters?.get("shipping_amount")?.asJsonObject
                ?.get(TranslationManager.language)?.asInt ?: 0

    val shippingPrice: String
        get() = parameters?.get("shipping_price")?.asJsonObject
                ?.get(TranslationManager.language)?.asString ?: ""

    val bidPrice: String
        get() = parameters?.get("bid_amount_with_symbol")?.asJsonObject
                ?.get(TranslationManager.language)?.asString ?: ""

    /**
     * Backing value for amount; 0 doubles as "not yet resolved", so a real amount of 0 is resolved
     * again on every read.
     */
    private var _amount = 0
    var amount: Int
        get() {
            // Resolved lazily from the translation of amountKey: a localized value of "25" caches
            // 25, while "1,200", "-5" or plain text leave it at 0; the lookup is skipped for a
            // disabled, closed button.
            if (_amount == 0) {
                if (!amountKey.isEmpty() && !isDisabledAndClosed) {
                    val byCode = getLocalizedValue(amountKey)

                    if (!byCode.isEmpty() && TextUtils.isDigitsOnly(byCode)) {
                        _amount = Integer.parseInt(byCode)
                    }
                }
            }
            return _amount
        }
        set(value) {
            _amount = value
        }

    var expiresInSeconds: Int
        get() = storedExpiresInSeconds ?: 0
        set(value) {
            storedExpiresInSeconds = value
            // Turns the relative countdown into an absolute deadline, e.g. 30 at epoch 1_000_000
            // ms gives 1_030_000; zero or a negative value clears it to 0.
            expiresInEndMillis = if (value > 0) Calendar.getInstance().run {
                add(Calendar.SECOND, value)
                timeInMillis
            } else 0
        }

    val title: String
        get() = getLocalizedValue(titleKey) ?: ""

    val subtitle: String
        get() = getLocalizedValue(subtitleKey) ?: ""

    private val isDisabledAndClosed: Boolean
        get() = state == DISABLED && timer == CLOSED

    /**
     * Marks the timer as starting now and ending nextMessageIn seconds later, both in epoch
     * milliseconds, replacing any earlier window.
     */
    fun setupTimer(nextMessageIn: Int) {
        timerStartMillis = System.currentTimeMillis()
        timerEndMillis = Calendar.getInstance().run {
            add(Calendar.SECOND, nextMessageIn)
            timeInMillis
        }
    }

    val text: String
        get() {
            // The confirm state shows the confirmation title and subtitle on two lines even if
            // either is empty; otherwise the subtitle gets its own line only when it is non-empty.
            return if (state == CONFIRM) {
                "${getLocalizedValue(confirmationTitleKey)}\n${getLocalizedValue(confirmationSubTitleKey)}"
            } else if (subtitle.isNotEmpty()) {
                "$title\n$subtitle"
            } else {
                title
            }
        }

    /**
     * Restores an element written by writeToParcel; the read order from lotId onward must match
     * that method exactly, and pulse is decoded from a 1/0 int.
     */
    constructor(source: Parcel) : this(
            id = source.readString(),
            type = source.readString(),
            priority = source.readInt(),
            parameters = source.readJsonObject(),
            overrideGroups = source.createStringArrayList(),
            lotId = source.readLong(),
            pulse = source.readInt() == 1,
            state = source.readString(),
            timer = source.readString(),
            titleKey = source.readString(),
            amountKey = source.readString(),
            subtitleKey = source.readString(),
            confirmationTitleKey = source.readString(),
            confirmationSubTitleKey = source.readString(),
            expiresInSeconds = source.readInt(),
            expiresInEndMillis = source.readLong(),
            timerEndMillis = source.readLong(),
            timerStartMillis = source.readLong())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass data goes first because the Parcel constructor reads id, type, priority,
        // parameters and overrideGroups before lotId.
        super.writeToParcel(dest, flags)
        dest.apply {
            writeLong(lotId)
            writeInt(if (pulse) 1 else 0)
            writeString(state)
            writeString(timer)
            writeString(titleKey)
            writeString(amountKey)
            writeString(subtitleKey)
            writeString(confirmationTitleKey)
            writeString(confirmationSubTitleKey)
            // A null stored value is written as 0 through the expiresInSeconds getter.
            writeInt(expiresInSeconds)
            writeLong(expiresInEndMillis)
            writeLong(timerEndMillis)
            writeLong(timerStartMillis)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Values compared against state and timer; within this class only CONFIRM, DISABLED and
         * CLOSED are checked.
         */
        const val ACTIVE = "active"
        const val BIDDING = "bidding"
        const val CLOSED = "closed"
        const val CONFIRM = "confirm"
        const val DISABLED = "disabled"
        const val ENABLED = "enabled"
        const val GOING_ONCE = "going_once"
        const val GOING_TWICE = "going_twice"
        const val OPEN = "open"
        const val OUTBID = "outbid"
        const val RESET = "reset"
        const val WAITING = "waiting"
        const val WINNING = "winning"
        const val WON = "won"

        @JvmField
        val CREATOR: Parcelable.Creator<BidButtonElement> = object : Parcelable.Creator<BidButtonElement> {
            override fun createFromParcel(source: Parcel): BidButtonElement {
                return BidButtonElement(source)
            }

            override fun newArray(size: Int): Array<BidButtonElement?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Parameters and override_groups become null when absent or JSON null, each translation
         * key passes through getTranslationKey with the parsed parameters so plural keys are
         * resolved, and all timing millis start at 0.
         */
        fun createFrom(json: JsonObject, context: JsonDeserializationContext): BidButtonElement {
            val parameters = json["parameters"]?.let {
                if (it.isJsonNotNull()) context.deserialize<JsonObject?>(it, object : TypeToken<JsonObject?>() {}.type) else null
            }

            return BidButtonElement(
                    id = json.getString("id"),
                    type = json.getString("type"),
                    priority = json.getInt("priority"),
                    parameters = parameters,
                    overrideGroups = json["override_groups"]?.let {
                        if (it.isJsonNotNull()) context.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type) else null
                    },
                    lotId = json.getLong("lot_id"),
                    pulse = json.getBoolean("pulse"),
                    state = json.getString("state"),
                    timer = json.getString("timer"),
                    titleKey = getTranslationKey(json, "title_key", parameters),
                    amountKey = getTranslationKey(json, "amount_key", parameters),
                    subtitleKey = getTranslationKey(json, "subtitle_key", parameters),
                    confirmationTitleKey = getTranslationKey(json, "confirmation_title_key", parameters),
                    confirmationSubTitleKey = getTranslationKey(json, "confirmation_subtitle_key", parameters),
                    expiresInSeconds = json.getInt("expires_in_seconds"),
                    expiresInEndMillis = 0L,
                    timerEndMillis = 0L,
                    timerStartMillis = 0L)
        }
    }
}
