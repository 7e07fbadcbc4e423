/*
 * An exception that carries a failed REST call's HTTP status, message, network-failure flag,
 * server error code and the X-Error-Confirm, X-Error-Obtrusive and X-Error-Acknowledge header
 * values, and that can be passed between Android components as a Parcelable. It is built from a
 * Retrofit 2 response with its error body, from a Retrofit 1 RetrofitError, or from a Parcel, and
 * parseMessage supplies the message taken from a body. writeToParcel and the Parcel constructor
 * must handle the seven fields in the same order with the same encodings. The getters give older
 * callers their own names for the fields.
 */
package com.tornerex.services.rest.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.analytics.THInsightsManager
import com.tornerex.model.net.BidError
import com.tornerex.utils.GsonUtil
import java.io.IOException
import okhttp3.ResponseBody
import retrofit.RetrofitError
import retrofit2.Response

/**
 * Every field has a default, so ErrorResponse(isNetworkError = true) builds a bare network
 * failure. The error code stays private and is read only through getBidError.
 */
data class ErrorResponse(
        val httpStatus: Int? = null,
        val error: String? = null,
        val isNetworkError: Boolean = false,
        private val _errorCode: String? = null,
        val errorConfirm: String? = null,
        val errorObtrusive: String? = null,
        val errorAcknowledge: String? = null
) : Exception(), Parcelable {

    /**
     * The status is -1 without a response, and header values are null when absent. A JSON body of
     * {"error_info":{"message":"Out of stock"}} gives "Out of stock". A JSON body with no message
     * gives the caps_error string.
     */
    @Throws(IOException::class)
    constructor(response: Response<*>?, body: ResponseBody?) : this(
            response?.code() ?: -1,
            parseMessage(body) ?: THApplication.getInstance().getString(R.string.caps_error),
            false,
            response?.headers()?.get("X-Error-Code"),
            response?.headers()?.get("X-Error-Confirm"),
            response?.headers()?.get("X-Error-Obtrusive"),
            response?.headers()?.get("X-Error-Acknowledge")
    )

    /**
     * The older REST client's error (Retrofit 1); status -1 without a response. The message is the
     * server's (its body, read as parseMessage reads it), else Retrofit's.
     */
    constructor(error: RetrofitError) : this(
            error.response?.status ?: -1,
            error.response?.body?.let { parseMessage(ResponseBody.create(okhttp3.MediaType.parse(it.mimeType()), it.`in`().readBytes())) } ?: error.message,
            error.kind == RetrofitError.Kind.NETWORK
    )

    companion object {

        // Android rebuilds instances through this field, so it delegates to the Parcel
        // constructor.
        @JvmField val CREATOR: Parcelable.Creator<ErrorResponse> = object : Parcelable.Creator<ErrorResponse> {
            override fun createFromParcel(source: Parcel): ErrorResponse = ErrorResponse(source)
            override fun newArray(size: Int): Array<ErrorResponse?> = arrayOfNulls(size)
        }

        // A JSON body yields its error_info.message or nothing; any other body yields its raw text
        private fun parseMessage(body: ResponseBody?): String? {
            // The subtype is matched ignoring case, so application/json and application/JSON both
            // parse. A body with no content type takes the raw-text path.
            if (body != null && body.contentType()?.subtype()?.equals("json", true) == true) {
                try {
                    val gson = GsonUtil.gson
                    if (gson != null) {
                        // string() consumes the body, so it can be read only once.
                        val content = body.string()
                        val jsonObject: JsonObject? = if (content.isNullOrEmpty()) null
                                else gson.fromJson<JsonObject>(content, object : TypeToken<JsonObject>() {}.getType())
                        // A missing error_info or message at any level ends the chain in null and
                        // falls through to return null.
                        jsonObject?.getAsJsonObject("error_info")?.get("message")?.getAsString()?.let { return it }
                    }
                } catch (exception: JsonSyntaxException) {
                    // Only syntax errors are caught here; other exceptions reach the caller.
                    THInsightsManager.logException("Error parsing JSON", throwable = exception)
                }
                // A JSON body without a message yields null, so the caller's own fallback message
                // applies.
                return null
            }
            // A null body gives null.
            return body?.string()
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, and the flag comes back as true only for 1.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Parses the X-Error-Code header on each call; the result is null when the header was absent.
     */
    fun getBidError(): BidError? = _errorCode?.let { BidError.parseFrom(it) }

    fun getErrorMessage(): String? = error

    /**
     * The older screens' name for the HTTP status (0 when there was none).
     */
    fun getStatusCode(): Int = httpStatus ?: 0

    /**
     * The older screens' timed message: the error shown in a dialog that closes itself
     * (X-Error-Obtrusive); the server's errors carry no title.
     */
    fun getTimedMessage(): String? = errorObtrusive

    fun getTitle(): String? = null

    fun isNetworkFailure(): Boolean = isNetworkError

    override fun describeContents() = 0

    /**
     * writeValue keeps a null status distinct from 0 across the Parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(httpStatus)
        writeString(error)
        writeInt((if (isNetworkError) 1 else 0))
        writeString(_errorCode)
        writeString(errorConfirm)
        writeString(errorObtrusive)
        writeString(errorAcknowledge)
    }
}
