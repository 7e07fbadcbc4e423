/*
 * Holds one translatable text entry: a key, a default text and JSON parameters. The fields are
 * bound to JSON names for Gson, and the class is Parcelable so it can pass between components. The
 * Parcel constructor reads the three fields in the same order writeToParcel writes them.
 */
package com.tornerex.domain.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.tornerex.utils.readJsonObject
import com.tornerex.utils.writeJsonObject

data class TranslationTextElement(
    @SerializedName("text_key") private val textKey: String?,
    @SerializedName("text") private val textDefault: String?,
    @SerializedName("parameters") private val parameters: JsonObject?
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel: key, then default text, then parameters.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readJsonObject()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(textKey)
        writeString(textDefault)
        writeJsonObject(parameters)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TranslationTextElement> = object : Parcelable.Creator<TranslationTextElement> {
            override fun createFromParcel(source: Parcel): TranslationTextElement = TranslationTextElement(source)
            override fun newArray(size: Int): Array<TranslationTextElement?> = arrayOfNulls(size)
        }
    }
}
