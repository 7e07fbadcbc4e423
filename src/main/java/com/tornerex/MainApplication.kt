/*
 * Sets up the process-wide application. It owns the React Native host and tracks the foreground
 * activity through its own lifecycle callbacks. onCreate first publishes the static instance, then
 * wires crash handling, React markers, Rollbar, analytics and Appboy, and on Android O and above
 * registers a receiver and creates notification channels. The host combines autolinked packages
 * with four packages added by hand, and it loads its bundle path from CodePush.
 */
package com.tornerex

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.appboy.Appboy
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.support.AppboyLogger
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.como.RNTScratchView.RNTScratchViewPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.microsoft.codepush.react.CodePush
import com.rollbar.RollbarReactNative
import com.tornerex.push.AppboyBroadcastReceiver
import com.tornerex.push.AppboyInAppMessageListener
import com.tornerex.push.AppboyNotificationFactory
import com.tornerex.push.NotificationChannels
import com.tornerex.react.AppReactPackage
import com.tornerex.startup.AnalyticsInitializer
import com.tornerex.startup.CrashReporter
import com.tornerex.utils.AppInitializer
import h.a.a
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage
import io.invertase.firebase.auth.RNFirebaseAuthPackage

class MainApplication : Application(), ReactApplication, Application.ActivityLifecycleCallbacks {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MainApplication? = null

        /**
         * Throws NullPointerException if called before onCreate has stored the instance; use
         * getInstanceOrNull where that is possible.
         */
        fun getApplication(): MainApplication = getInstanceOrNull()!!

        fun getInstanceOrNull(): MainApplication? = instance

        private fun logReactMarker(name: ReactMarkerConstants, tag: String?, instanceKey: Int) {
            a.f("ReactMarker: name=$name, tag=$tag, instanceKey=$instanceKey")
        }
    }

    private var crashHandler: CrashHandler? = null
    /**
     * Set on start and resume; cleared when that same activity is destroyed.
     */
    private var currentActivity: Activity? = null

    private val mReactNativeHost = object : ReactNativeHost(this) {

        // Developer support is off for every build type, so the bundle comes from getJSBundleFile.
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            // Starts from the autolinked package list and appends extra packages; a package that
            // is also autolinked would be registered twice.
            val packages: MutableList<ReactPackage> = PackageList(this).packages
            packages.add(AppReactPackage())
            packages.add(RNFirebaseAuthPackage())
            packages.add(RNFirebaseAnalyticsPackage())
            packages.add(RNTScratchViewPackage())
            return packages
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getJSBundleFile(): String? {
            // The bundle path is chosen by CodePush, which lets an updated bundle replace the one
            // shipped with the app.
            return CodePush.getJSBundleFile()
        }
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    public override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        a.a("onActivityCreated() - activity=$activity, savedInstanceState=$savedInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        a.a("onActivityDestroyed() - activity=$activity")
        // Compared by reference so that a different activity being destroyed does not clear the
        // current one.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
        a.a("onActivityPaused() - activity=$activity")
    }

    override fun onActivityResumed(activity: Activity) {
        a.a("onActivityResumed() - activity=$activity")
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        a.a("onActivitySaveInstanceState() - activity=$activity")
    }

    override fun onActivityStarted(activity: Activity) {
        a.a("onActivityStarted() - activity=$activity")
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        a.a("onActivityStopped() - activity=$activity")
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that initializers below can reach the application through
        // getApplication.
        instance = this

        CrashReporter.initialize(this)

        a.a("onCreate()")
        // Wraps the previous default handler, so installing it keeps that handler reachable.
        crashHandler = CrashHandler(Thread.getDefaultUncaughtExceptionHandler())
        crashHandler?.install()

        ReactMarker.addListener { name, tag, instanceKey ->
            logReactMarker(name, tag, instanceKey)
        }

        // Registered before any activity starts, so currentActivity sees the first activity's
        // start and resume.
        registerActivityLifecycleCallbacks(this)

        RollbarReactNative.init(this, getString(R.string.rollbar_token), "production")

        AppInitializer.initialize(this)

        AnalyticsInitializer.initialize(this, this)
        Appboy.setCustomAppboyNotificationFactory(AppboyNotificationFactory)

        // A second lifecycle listener, added alongside this class's own callbacks.
        registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener())
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(AppboyInAppMessageListener())
        AppboyLogger.setLogLevel(Log.WARN)

        // NotificationChannel exists only from API 26, so older devices skip both the receiver and
        // channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appboyBroadcastReceiver = AppboyBroadcastReceiver()
            registerReceiver(appboyBroadcastReceiver, appboyBroadcastReceiver.intentFilter())

            // Register the app's notification channels
            for (nChannel in NotificationChannels.all()) {
                // Id, name and description come from string resources that each
                // NotificationChannels entry supplies.
                val notificationChannel = NotificationChannel(
                        getString(nChannel.idRes()),
                        getString(nChannel.nameRes()),
                        nChannel.importance()
                )
                notificationChannel.description = getString(nChannel.descriptionRes())

                val notificationManager =
                        getSystemService(
                                Context.NOTIFICATION_SERVICE
                        ) as NotificationManager
                // Calling this for an id that already exists does not create a duplicate channel,
                // so it can run on every launch.
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }
}
