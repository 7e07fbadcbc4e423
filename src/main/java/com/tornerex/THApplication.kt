/*
 * Sets up the process at app start and gives the rest of the program static access to it. onCreate
 * stores the instance first and plants logging before the first Timber line. It then sets the Rx
 * main-thread scheduler, the crash handler, the build-number check, Appboy, notification channels,
 * emoji support and the REST client. The companion exposes the instance, its version and start
 * state, and an in-process cache that screens use to hand objects on.
 */
package com.tornerex

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import com.appboy.Appboy
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.support.AppboyLogger
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.tornerex.analytics.THAdAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.repository.UserManager
import com.tornerex.network.TornerexRestApi
import com.tornerex.push.AppboyBroadcastReceiver
import com.tornerex.push.NotificationChannelConstants
import com.tornerex.push.THAppboyNotificationFactory
import com.tornerex.push.THInAppMessageManagerListener
import com.tornerex.signyfied.THSignifyd
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.GeneralUtils
import com.tornerex.utils.SharedPreferencesUtil
import com.tornerex.utils.TornerexUncaughtExceptionHandler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class THApplication : BaseApplication() {
    private var uncaughtExceptionHandler: TornerexUncaughtExceptionHandler? = null
    /**
     * The build number stored by the previous run and the installed one, both filled by
     * checkVersionUpgrade and compared by isVersionChanged.
     */
    private var savedVersionCode = 0
    private var versionCode = 0
    private var started = false

    /**
     * Runs THSignifyd.setup each time this callback fires, not only at launch.
     */
    override fun onEnterForeground() {
        super.onEnterForeground()
        THSignifyd.setup(applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that getApplicationNonNull, getInstance and appContext, when used by later
        // steps, return this instance instead of a new one.
        application = this
        started = true
        val versionName = GeneralUtils.getVersionName(applicationContext)
        // Must come before the first Timber call: initialising the providers plants
        // CrashlyticsTree, so the device-info line also reaches the Crashlytics log.
        THInsightsManager.initialize(this)
        Timber.tag(getString(R.string.app_name))
        Timber.i(buildDeviceInfo(versionName))
        initRxSchedulers()
        Fresco.initialize(this)
        SharedPreferencesUtil.setVersionName(versionName)
        com.tornerex.preference.NagPreference.INSTANCE.init(this)
        // Captured before install so the new handler is handed the previous default.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        uncaughtExceptionHandler =
            TornerexUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
        uncaughtExceptionHandler?.install()
        THAdAnalytics.initialize(this)
        checkVersionUpgrade()
        AnalyticsUtil.initLogger(this)
        AppEventsLogger.activateApp(this)
        initAppboy()
        createNotificationChannels()
        initEmojiCompat()
        // The older generation's REST client (its services and providers) is built once, here
        TornerexRestApi.instance.initialize(this)
    }

    private fun initEmojiCompat() {
        EmojiCompat.init(BundledEmojiCompatConfig(applicationContext))
    }

    /**
     * Creates one channel per NotificationChannelConstants entry, with id, name and description
     * taken from string resources; below API 26 nothing happens.
     */
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (channelObject in NotificationChannelConstants.getChannels()) {
                val channel = NotificationChannel(
                    getString(channelObject.channelId),
                    getString(channelObject.name),
                    channelObject.importance
                )
                channel.description = getString(channelObject.description)
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    channel
                )
            }
        }
    }

    private fun initAppboy() {
        Appboy.setCustomAppboyNotificationFactory(THAppboyNotificationFactory)
        registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener())
        AppboyInAppMessageManager.getInstance()
            .setCustomInAppMessageManagerListener(THInAppMessageManagerListener())
        AppboyLogger.setLogLevel(Log.WARN)
        // On API 26 and up the Appboy receiver is registered in code, with the intent filter the
        // receiver itself provides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appboyBroadcastReceiver = AppboyBroadcastReceiver()
            registerReceiver(
                appboyBroadcastReceiver,
                appboyBroadcastReceiver.intentFilter
            )
        }
    }

    /**
     * Any difference, including a downgrade, migrates first and then saves the new number, so the
     * migration runs once per change. Example: stored 740, installed 760: migrateUserData restores
     * the user, 760 is saved, and the next start finds both equal.
     */
    private fun checkVersionUpgrade() {
        savedVersionCode = SharedPreferencesUtil.buildNumber
        versionCode = GeneralUtils.getVersionCode(getApplicationNonNull())
        if (savedVersionCode != versionCode) {
            migrateUserData()
            SharedPreferencesUtil.buildNumber = versionCode
        }
    }

    /**
     * A stored 0 never restores; 748 restores, 749 does not.
     */
    private fun migrateUserData() {
        // Restore the saved user when upgrading from build 748 or older
        if (savedVersionCode != 0 && savedVersionCode <= 748) {
            UserManager.restoreUser(getApplicationNonNull())
        }
    }

    /**
     * A dashed rule, one line of version, API level and device fields, then a closing rule, each
     * ended by the platform line separator; a null versionName prints as null.
     */
    private fun buildDeviceInfo(versionName: String?): String {
        val line = System.getProperty("line.separator")
        val sb = StringBuilder()
        sb.append("---------------------------------------------------").append(line)
        sb.append("VersionName: ").append(versionName)
        sb.append(", VersionCode: ").append(GeneralUtils.getVersionCode(getApplicationNonNull()))
        sb.append(", API level: ").append(Build.VERSION.SDK_INT)
        sb.append(", Model: ").append(Build.MODEL)
        sb.append(", Device: ").append(Build.DEVICE)
        sb.append(", Manufacturer: ").append(Build.MANUFACTURER)
        sb.append(", Product: ").append(Build.PRODUCT).append(line)
        sb.append("---------------------------------------------------").append(line)
        return sb.toString()
    }

    /**
     * Rx consults this init handler only when AndroidSchedulers first builds its main-thread
     * scheduler, so it has to run before anything uses AndroidSchedulers.mainThread().
     */
    private fun initRxSchedulers() {
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
    }

    companion object {
        var application: THApplication? = null
            private set

        @JvmStatic
        fun getInstance(): THApplication = getApplicationNonNull()

        @JvmStatic
        val appContext: Context
            get() = getApplicationNonNull().applicationContext

        /**
         * Nothing sets it yet: assets reload only when missing or stale.
         */
        var isReloading = false

        /** Objects the older screens hand to the next screen in this process (e.g. search results). */
        private val cache = HashMap<String, Any?>()

        /**
         * Entries last until removeSharedObject removes them or the process ends; putting a key
         * again replaces its value.
         */
        @JvmStatic
        fun putCache(key: String, value: Any?) {
            cache[key] = value
        }

        /**
         * Returns null both for a missing key and for a key stored with null.
         */
        @JvmStatic
        fun getCache(key: String): Any? = cache[key]

        fun setStarted(started: Boolean) {
            application?.started = started
        }

        /**
         * Before onCreate assigns application, each call constructs a new THApplication, separate
         * from the running instance.
         */
        fun getApplicationNonNull(): THApplication {
            return application ?: THApplication()
        }

        val contentResolver: ContentResolver?
            get() = application?.contentResolver
        /**
         * False before onCreate, when both sides are null. Once the build number differs, for
         * example stored 0 and installed 760, it stays true for the whole process, since
         * savedVersionCode keeps the old value.
         */
        val isVersionChanged: Boolean
            get() = application?.savedVersionCode != application?.versionCode
        val isReady: Boolean
            get() = application?.hasSingleActivity() == true
        fun isStarted(): Boolean {
            return application?.started == true
        }
        fun getCurrentActivity(): Activity? {
            return application?.currentActivity
        }

        /**
         * What one screen hands to the next one it opens (e.g. the image shown as the gallery
         * opens): cacheDrawable puts it in the cache above.
         */
        @JvmStatic
        fun cacheDrawable(key: String, drawable: Drawable?) = putCache(key, drawable)

        @JvmStatic
        fun getSharedObject(key: String): Any? = getCache(key)

        @JvmStatic
        fun removeSharedObject(key: String) {
            cache.remove(key)
        }

        /**
         * The older log-out: the signed-in user is forgotten.
         */
        @JvmStatic
        fun onLogout() = UserManager.clearUser()

        /**
         * The older sign-in: the user the older screens loaded becomes the program's user.
         */
        @JvmStatic
        fun onLogin(user: com.tornerex.models.User) = UserManager.storeUser(
                com.tornerex.utils.GsonUtil.gson.fromJson(user.json.toString(), com.tornerex.domain.model.user.User::class.java), true)
    }

}
