/*
 * Hosts the React Native runtime and tracks activity lifecycles to tell when the app is in the
 * foreground. Activity starts and stops are counted: the first start binds PubNubService and the
 * last stop unbinds it, and the binder is held while the service is connected. Create and destroy
 * counts back hasSingleActivity. The most recently started or resumed activity is exposed as
 * currentActivity until it is destroyed. onCreate must register the lifecycle callbacks before any
 * of this counting runs.
 */
package com.tornerex

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import cl.json.RNSharePackage

import co.apptailor.googlesignin.RNGoogleSigninPackage

import com.BV.LinearGradient.LinearGradientPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.brentvatne.react.ReactVideoPackage
import com.facebook.CallbackManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.reactnative.androidsdk.FBSDKPackage
import com.learnium.RNDeviceInfo.RNDeviceInfo
import com.microsoft.codepush.react.CodePush
import com.reactcommunity.rnlocalize.RNLocalizePackage
import com.reactlibrary.RNRoktWidgetPackage
import com.reactnative.ivpusic.imagepicker.PickerPackage
import com.reactnativecommunity.rctaudiotoolkit.AudioPackage
import com.reactnativecommunity.viewpager.RNCViewPagerPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.reactnativerate.RNRatePackage
import com.rnfs.RNFSPackage
import com.rollbar.RollbarReactNative
import com.rollbar.RollbarReactNativePackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.tornerex.base.pubnub.PubNubService
import com.tornerex.base.pubnub.PubNubServiceBinder
import com.tornerex.react.THReactPackage

import io.invertase.firebase.RNFirebasePackage
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage
import io.invertase.firebase.auth.RNFirebaseAuthPackage

import org.jetbrains.anko.internals.AnkoInternals

import timber.log.Timber

open class BaseApplication : MultiDexApplication(),
    Application.ActivityLifecycleCallbacks,
    ServiceConnection,
    LifecycleObserver,
    ReactApplication {

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private var pubNubBinder: PubNubServiceBinder? = null
    /**
     * Counts started but not yet stopped activities; e.g. A starts (1), B starts (2), A stops (1),
     * so the app stays in the foreground.
     */
    private var foregroundActivityCount = 0
    /**
     * Goes up on each create and down on each destroy; read only by hasSingleActivity.
     */
    private var createdActivityCount = 0
    /**
     * Set true on every start and false when the start count returns to zero.
     */
    private var inForeground = false

    /**
     * Public to read, but written only by the lifecycle callbacks below.
     */
    var currentActivity: Activity? = null
        private set

    /**
     * One CallbackManager per process, passed to the Facebook SDK package and exposed through
     * callbackManager.
     */
    companion object {
        // If you want to use the default callback manager you can just set this to a singleton.
        private val mCallbackManager = CallbackManager.Factory.create()

        val callbackManager: CallbackManager
            get() = mCallbackManager
    }

    override fun onCreate() {
        super.onCreate()
        // Starts error reporting with the access token from resources and the "production"
        // environment before the observers are registered.
        RollbarReactNative.init(this, getString(R.string.rollbar_access_token), "production")
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
        // Without this registration none of the counting callbacks run, so the PubNub binding
        // never happens.
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Developer support is off, and the bundle path comes from CodePush, so the app runs whatever
     * JS bundle CodePush supplies.
     */
    private val reactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false

        // Each package's native modules and views become available to JS; the Facebook package
        // gets the shared CallbackManager.
        override fun getPackages(): List<ReactPackage> = listOf(
            MainReactPackage(),
            // Add your packages that aren't auto-linked yet.
            FBSDKPackage(mCallbackManager),
            THReactPackage(),
            RNLocalizePackage(),
            RNCWebViewPackage(),
            RNCViewPagerPackage(),
            RNFirebasePackage(),
            RNFirebaseAuthPackage(),
            RNFirebaseAnalyticsPackage(),
            RNGestureHandlerPackage(),
            RNGoogleSigninPackage(),
            RNSharePackage(),
            RNRatePackage(),
            RollbarReactNativePackage(),
            PickerPackage(),
            RNFSPackage(),
            AudioPackage(),
            LottiePackage(),
            RNRoktWidgetPackage(),
            ReactVideoPackage(),
            LinearGradientPackage(),
            RNDeviceInfo(),
            CodePush(
                getString(R.string.codepush_deployment_key),
                this@BaseApplication,
                false
            )
        )

        override fun getJSBundleFile(): String = CodePush.getJSBundleFile()

        override fun getJSMainModuleName(): String = "index"
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    open fun onEnterForeground() {
        Timber.d("App enter foreground")
        // BIND_AUTO_CREATE creates the service if it isn't running; the binder arrives later in
        // onServiceConnected.
        bindService(
            AnkoInternals.createIntent(this@BaseApplication, PubNubService::class.java, arrayOf()),
            this@BaseApplication,
            Context.BIND_AUTO_CREATE
        )
    }

    open fun onEnterBackground() {
        Timber.d("App enter background")
        // Pairs with the bind in onEnterForeground, since both run only when the start count
        // crosses between zero and one.
        unbindService(this)
    }

    override fun onServiceConnected(componentName: ComponentName?, env: IBinder?) {
        Timber.d("PubNubService connected")
        // A binder of any other type leaves pubNubBinder null.
        pubNubBinder = env as? PubNubServiceBinder
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        Timber.d("PubNubService disconnected")
        pubNubBinder = null
    }

    override fun onActivityPaused(activity: Activity?) {
        Timber.d("Activity ${activity?.componentName} (${activity?.hashCode()}) paused")
        Timber.d("The current activity is ${currentActivity?.componentName} (${currentActivity?.hashCode()})")
    }

    override fun onActivityResumed(activity: Activity?) {
        Timber.d("Activity ${activity?.componentName} (${activity?.hashCode()}) resumed and will be made current")
        Timber.d("Old current activity was ${currentActivity?.componentName} (${currentActivity?.hashCode()})")
        // currentActivity is cleared only when that activity is destroyed, so it may still point
        // at a paused one.
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity?) {
        Timber.d("Activity ${activity?.componentName} (${activity?.hashCode()}) started and will be made current")
        Timber.d("Old current activity was ${currentActivity?.componentName} (${currentActivity?.hashCode()})")
        currentActivity = activity
        inForeground = true
        // Only the step from 0 to 1 triggers foreground, so moving between activities doesn't bind
        // again.
        if (++foregroundActivityCount == 1) {
            onEnterForeground()
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        Timber.d("Activity ${activity?.componentName} (${activity?.hashCode()}) destroyed")
        Timber.d("The current activity is ${currentActivity?.componentName} (${currentActivity?.hashCode()})")
        // Compares by reference, so destroying an older activity doesn't clear a newer current
        // one.
        if (currentActivity === activity) {
            currentActivity = null
        }
        createdActivityCount--
    }

    override fun onActivityStopped(activity: Activity?) {
        Timber.d("Activity ${activity?.componentName} stopped")
        Timber.d("The current activity is ${currentActivity?.componentName} (${currentActivity?.hashCode()})")
        // Only the step from 1 to 0 triggers background; a stop that leaves another activity
        // started is just logged.
        if (--foregroundActivityCount == 0) {
            Timber.d("Foreground activities exhausted, triggering background state")
            inForeground = false
            onEnterBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) = Unit

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        Timber.d("Activity ${activity?.hashCode()} created")
        createdActivityCount++
    }

    /**
     * True only when exactly one activity has been created and not destroyed; e.g. a launch
     * activity alone gives true, while opening a second gives false.
     */
    fun hasSingleActivity(): Boolean = createdActivityCount == 1
}
