/*
 * Builds the header map sent with API requests and caches device identifiers in fields of a
 * singleton object. getRequestHeaders reads the Android ID, the advertising id, the attribution
 * pair from the current analytics provider, the push token and an optional auth token, then adds
 * device, version, locale and app fields. fetchAdvertisingId queries Google Play services and
 * persists the id, and getAdvertisingId falls back to that stored value, so headers can carry it
 * before a fresh fetch. The object also offers a connectivity check and a set of disconnect
 * listeners.
 */
package com.tornerex.api

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.iid.FirebaseInstanceId
import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.analytics.THAdAnalytics
import com.tornerex.domain.repository.UserManager
import com.tornerex.utils.GeneralUtils
import com.tornerex.utils.SharedPreferencesUtil
import java.io.IOException
import java.util.Locale
import timber.log.Timber

object NetworkUtils {
    /**
     * Fixed for the life of the process once the init block has run.
     */
    private var userAgent: String? = null
    /**
     * Null or empty until fetched or loaded from shared preferences; may hold the marker "noplay".
     */
    private var advertisingId: String? = null
    private var androidId: String? = null

    init {
        // Built once, when the object is first used. For example: "com.tornerex v6.5.0(1106) -
        // Android/<release>/<model>". Locale.ENGLISH keeps the digits ASCII whatever the device
        // locale.
        userAgent = String.format(
                Locale.ENGLISH,
                "%s v%s(%d) - Android/%s/%s",
                "com.tornerex",
                "6.5.0",
                1106,
                Build.VERSION.RELEASE,
                Build.MODEL
        )
    }

    @JvmStatic
    fun getRequestHeaders(sendSessionToken: Boolean): Map<String, String> {
        // Identifiers go through putHeader, so a null or empty value leaves its header out rather
        // than sending an empty string.
        val headers = HashMap<String, String>()
        putHeader(RequestHeaderIdentifiers.vendorIdHeader, getAndroidId(), "", headers)
        putHeader(RequestHeaderIdentifiers.advertisingIdHeader, getAdvertisingId(), "", headers)
        // The provider supplies both the header name and its value, so which attribution header
        // appears depends on the current provider.
        putHeader(
                THAdAnalytics.provider.getAttributionId(),
                THAdAnalytics.provider.getAttributionLink(),
                "",
                headers
        )
        // The push token may be null before Firebase has issued one; the header is then omitted.
        putHeader(RequestHeaderIdentifiers.pushTokenHeader, FirebaseInstanceId.getInstance().token, "", headers)
        // The auth header is added only when requested and a token exists; a null token simply
        // omits it.
        if (sendSessionToken) {
            // Set the auth token
            UserManager.getAuthToken()?.let { authToken ->
                headers[RequestHeaderIdentifiers.userSecretHeader] = authToken
            }
        }
        headers[RequestHeaderIdentifiers.deviceNameHeader] =
                RequestHeaderValues.getDeviceModel()
        headers[RequestHeaderIdentifiers.platformHeader] =
                RequestHeaderValues.getOsName()
        headers[RequestHeaderIdentifiers.buildNumberHeader] =
                GeneralUtils.getVersionCode(THApplication.appContext).toString()
        headers[RequestHeaderIdentifiers.shortVersionHeader] =
                GeneralUtils.getVersionName(THApplication.appContext)
        // The isTablet boolean resource picks the value: true gives "tablet", false gives "phone".
        headers[RequestHeaderIdentifiers.formFactorHeader] = if (THApplication.appContext.resources.getBoolean(R.bool.isTablet))
            RequestHeaderValues.getTabletFormFactor()
        else
            RequestHeaderValues.getPhoneFormFactor()
        headers[RequestHeaderIdentifiers.androidSdkHeader] = Build.VERSION.SDK_INT.toString()
        // Converts the Java locale to a hyphenated language tag, e.g. en_US becomes en-US.
        headers[RequestHeaderIdentifiers.acceptLanguageHeader] =
                Locale.getDefault().toLanguageTag()
        // One app identifier fills both the name and type headers; an empty resource leaves both
        // out.
        val applicationName = THApplication.appContext.getString(R.string.app_identifier)
        if (!TextUtils.isEmpty(applicationName)) {
            headers[RequestHeaderIdentifiers.appNameHeader] = applicationName
            headers[RequestHeaderIdentifiers.appTypeHeader] = applicationName
        }
        // Set the user agent
        headers["User-Agent"] = userAgent ?: ""
        return headers
    }

    /**
     * Writes value when non-empty, otherwise defaultValue when non-empty, otherwise nothing. Every
     * caller passes "" as the default, so a null Android ID, for example, means no vendor header
     * at all.
     */
    private fun putHeader(key: String, value: String?, defaultValue: String?, headers: MutableMap<String, String>) {
        if (!TextUtils.isEmpty(value)) {
            headers[key] = value ?: ""
        } else if (!TextUtils.isEmpty(defaultValue)) {
            headers[key] = defaultValue ?: ""
        }
    }

    /**
     * Returns the Android ID for the device. A wrapper for SettingsSecure.getString(ContentResolver,
     * String), cached after the first lookup.
     */
    fun getAndroidId(): String? {
        // The also block stores the lookup result in androidId inside the condition, so the
        // settings lookup runs only while the cache is null; a null result leaves it null and the
        // next call tries again.
        if (androidId == null && !TextUtils.isEmpty(
                        Settings.Secure.getString(THApplication.contentResolver, Settings.Secure.ANDROID_ID)
                                .also { androidId = it })) {
            Timber.d("ANDROID_ID found")
        }
        return androidId
    }

    /**
     * Calls Google Play services, which blocks and belongs off the main thread; on success the id
     * is kept in memory and persisted for later getAdvertisingId calls.
     */
    fun fetchAdvertisingId() {
        // The caught failures leave advertisingId as it was, except in the repairable case below.
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(THApplication.appContext)
            if (adInfo != null) {
                advertisingId = adInfo.id
                SharedPreferencesUtil.setAdvertisingId(advertisingId!!)
                Timber.d("Ad info found, using device AdvertisingId")
            }

        } catch (e: IOException) {
            Timber.d(e, "Connection to Google Play Services failed.")
        } catch (e: GooglePlayServicesNotAvailableException) {

        } catch (e: GooglePlayServicesRepairableException) {
            // Only mark advertising id as not available if we've never reached google play services before
            if (SharedPreferencesUtil.advertisingId.isNullOrEmpty()) {
                // "noplay" is not persisted; getAdvertisingId reloads only when the field is
                // empty, so this value stays in memory until a later fetch succeeds.
                advertisingId = "noplay"
            }
        }

    }

    /**
     * Returns the AdvertisingId for the device.
     *
     * @return the stored advertising id, "noplay" if Google Play services needed repair before any id
     * was stored, or an empty string
     */
    fun getAdvertisingId(): String {
        // Reloads from shared preferences only when the in-memory value is null or empty, so a
        // fetched or "noplay" value is not replaced here.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = SharedPreferencesUtil.advertisingId
        }

        return advertisingId ?: ""
    }

    /**
     * Response Header names we care about
     */
    interface ResponseHeaderIdentifiers {
        companion object {
            val errorCodeHeader: String
                get() = "X-Error-Code"

            val errorConfirmHeader: String
                get() = "X-Error-Confirm"

            val errorObtrusiveHeader: String
                get() = "X-Error-Obtrusive"

            val errorAcknowledgeHeader: String
                get() = "X-Error-Acknowledge"
        }
    }

    /**
     * Request Header names we care about
     */
    interface RequestHeaderIdentifiers {
        companion object {
            val userSecretHeader: String
                get() = "X-User-Secret"

            val platformHeader: String
                get() = "X-Device-Platform"

            val vendorIdHeader: String
                get() = "X-Vendor-Identifier"

            val advertisingIdHeader: String
                get() = "X-Advertising-Identifier"

            val formFactorHeader: String
                get() = "X-Device-Form-Factor"

            val deviceNameHeader: String
                get() = "X-Device-Name"

            val buildNumberHeader: String
                get() = "X-Build-Number"

            val shortVersionHeader: String
                get() = "X-Short-Version"

            val androidSdkHeader: String
                get() = "X-Android-SDK"

            /**
             * THSingularProvider.getAttributionId returns this name, so getRequestHeaders uses it
             * as the attribution header key.
             */
            val singularIdHeader: String
                get() = "X-Singular-Identifier"

            val acceptLanguageHeader: String
                get() = "Accept-Language"

            val appNameHeader: String
                get() = "X-App-Name"

            val appTypeHeader: String
                get() = "X-App-Type"

            val pushTokenHeader: String
                get() = "X-Push-Token"
        }
    }

    /**
     * Request Header values that do NOT change over time
     */
    private interface RequestHeaderValues {
        companion object {

            private val osName = "android"

            /**
             * Computed once when the companion is initialized: manufacturer and model joined by
             * one space.
             */
            private val deviceModel = Build.MANUFACTURER + " " + Build.MODEL

            private val phoneFormFactor = "phone"

            private val tabletFormFactor = "tablet"

            fun getOsName(): String {
                return osName
            }


            fun getDeviceModel(): String {
                return deviceModel
            }


            fun getPhoneFormFactor(): String {
                return phoneFormFactor
            }


            fun getTabletFormFactor(): String {
                return tabletFormFactor
            }
        }
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry and a single remove drops it.
     */
    private val disconnectListeners = HashSet<com.tornerex.interfaces.TornerexDisconnectListener>()

    /**
     * The older screens' connectivity check: the active network is connected.
     */
    @JvmStatic
    fun isNetworkAvailable(context: android.content.Context): Boolean {
        val manager = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // No active network gives a null activeNetworkInfo, which makes the comparison false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun addDisconnectListener(listener: com.tornerex.interfaces.TornerexDisconnectListener) {
        disconnectListeners.add(listener)
    }

    @JvmStatic
    fun removeDisconnectListener(listener: com.tornerex.interfaces.TornerexDisconnectListener) {
        disconnectListeners.remove(listener)
    }
}
