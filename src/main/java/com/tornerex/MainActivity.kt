/*
 * Hosts the React Native screen and forwards native launch data to JavaScript once it is ready.
 * Incoming intents are scanned for a plain data URI and a Facebook app link, and both are kept as
 * pending fields. A stored push payload, the pending links and any deferred app link are sent as
 * "NativeEvent" events. This only happens after onReactNativeRunning() has flipped the ready flag,
 * and the flush is retried on every resume. Launch props are built from the session and auth
 * headers, and they can be pushed again later to the stored root view.
 */
package com.tornerex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.applinks.AppLinkData
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.mopub.common.MoPub
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import com.tornerex.push.PushPayloadStore
import com.tornerex.react.events.EventEmitter
import com.tornerex.utils.AuthHeaders
import com.tornerex.utils.BundleConverter
import com.tornerex.utils.UserSession
import h.a.a

class MainActivity : ReactActivity() {

    /**
     * Assigned only inside createReactActivityDelegate, which also returns it.
     */
    private var activityDelegate: ReactActivityDelegate? = null
    /**
     * Pending link from the intent's data URI; it is sent and cleared by handlePushOrDeepLink.
     */
    private var deepLink: Uri? = null
    /**
     * Pending Facebook app link target, kept only when it differs from deepLink so the same URI is
     * not sent twice.
     */
    private var facebookDeepLink: Uri? = null
    /**
     * Set to true only in onReactNativeRunning, and nothing shown resets it. Until then, events
     * are dropped and pending links stay queued in the fields above.
     */
    private var reactNativeRunning: Boolean = false
    /**
     * Captured in createRootView so that updateReactNativeProps can replace the props of the live
     * view.
     */
    private var rootView: ReactRootView? = null

    override fun getMainComponentName(): String {
        return "SlotClient"
    }

    /**
     * Used for the initial launch options and for later prop refreshes, so both paths always send
     * the same keys.
     */
    private fun buildLaunchProps(): Bundle {
        val props = Bundle()
        props.putString("baseURL", getBaseUrl())
        // Puts a null bundle under "currentUser" when there is no session user.
        props.putBundle("currentUser", UserSession.currentUser()?.toBundle())
        props.putBundle("requestHeaders", BundleConverter.toBundle(AuthHeaders.requestHeaders(true)))
        props.putBoolean("reactActivity", true)
        return props
    }

    /**
     * An intent without data leaves any earlier deepLink in place instead of clearing it.
     */
    private fun extractDeepLinks(intent: Intent) {
        val dl = intent.data
        if (dl != null) {
            deepLink = dl
        }
        val al = AppLinkData.createFromAlApplinkData(intent)
        if (al != null) {
            // If the intent data and the app link target are the same URI, only deepLink holds it.
            // If they differ, both are kept and both get sent.
            if (deepLink == null || deepLink != al.targetUri) {
                facebookDeepLink = al.targetUri
            }
        }
        a.a("extractDeepLinks() - deepLink=" + deepLink + ", facebookDeepLink=" + facebookDeepLink
                + ", reactNativeLoaded=" + reactNativeRunning)
    }

    private fun getBaseUrl(): String {
        // Any build type other than "local" or "staging" falls through to the production host.
        return when (BuildConfig.BUILD_TYPE) {
            "local" -> "http://local.shop.example"
            "staging" -> "https://staging.shop.example"
            else -> "https://shop.example"
        }
    }

    private fun handleDeepLink(uri: Uri) {
        a.a("handleDeepLink() - $uri")

        val props = WritableNativeMap()
        val deepLink = WritableNativeMap()
        deepLink.putString("url", uri.toString())
        props.putMap("deepLink", deepLink)
        sendReactNativeEvent("NativeEvent", props)
    }

    private fun handlePush(data: Bundle) {
        a.a("handlePush() - $data")

        val props = WritableNativeMap()
        props.putMap("push", Arguments.makeNativeMap(data))
        sendReactNativeEvent("NativeEvent", props)
    }

    /**
     * Entered from onResume and from onReactNativeRunning, so pending data is delivered by
     * whichever happens last.
     */
    private fun handlePushOrDeepLink() {
        if (!reactNativeRunning) {
            a.a("handlePushOrDeepLink() - onReactNativeRunning() not received yet - waiting for it")
            return
        }

        val push = PushPayloadStore.getInstance().getPush()
        a.a("handlePushOrDeepLink() - checking for push or deep link to send to react native - " +
                "push=$push, deepLink=$deepLink, facebookDeepLink=$facebookDeepLink")

        if (push != null) {
            handlePush(push)
            // Cleared after sending so that a later resume does not deliver the same push again.
            PushPayloadStore.getInstance().setPush(null)
        }
        deepLink?.let {
            handleDeepLink(it)
            // Nulled after sending; otherwise every resume would replay the link.
            deepLink = null
        }
        facebookDeepLink?.let {
            handleDeepLink(it)
            facebookDeepLink = null
        }
        // Runs on every pass that gets past the ready check, and any target it finds goes straight
        // to handleDeepLink.
        AppLinkData.fetchDeferredAppLinkData(this, this::onDeferredAppLinkData)
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        activityDelegate = object : ReactActivityDelegate(this, mainComponentName) {
            override fun loadApp(appKey: String) {
                a.a("ReactActivityDelegate.loadApp()")
                super.loadApp(appKey)
            }

            override fun createRootView(): ReactRootView? {
                a.a("ReactActivityDelegate.createRootView()")
                // The gesture-handler root view is both returned to the delegate and remembered
                // for prop updates.
                this@MainActivity.rootView = RNGestureHandlerEnabledRootView(this@MainActivity)
                return this@MainActivity.rootView
            }

            // Called by the delegate when the app loads, so the props reflect the session at that
            // moment.
            override fun getLaunchOptions(): Bundle? {
                val props = buildLaunchProps()
                a.a("ReactActivityDelegate.getLaunchOptions() - props=$props")
                return props
            }
        }

        return activityDelegate as ReactActivityDelegate
    }

    private fun onDeferredAppLinkData(data: AppLinkData?) {
        // A null result or a null target URI sends nothing.
        if (data != null) {
            data.targetUri?.let {
                a.a("handlePushOrDeepLink() - AppLinkData.fetchDeferredAppLinkData() - uri=$it")
                handleDeepLink(it)
            }
        }
    }

    /**
     * Sends immediately instead of queueing. Before onReactNativeRunning, the link is dropped by
     * sendReactNativeEvent.
     */
    fun onDeepLink(uri: Uri) {
        handleDeepLink(uri)
    }

    fun onReactNativeRunning() {
        a.a("onReactNativeRunning() - reactNativeLoaded=$reactNativeRunning")
        reactNativeRunning = true
        // Flushes anything gathered from intents that arrived before JavaScript was ready.
        handlePushOrDeepLink()
    }

    fun sendReactNativeEvent(eventName: String, event: WritableNativeMap) {
        // Events sent before the ready signal are discarded, not buffered.
        if (reactNativeRunning) {
            a.a("sendReactNativeEvent() - sending $eventName")
            val context = reactNativeHost.reactInstanceManager.currentReactContext
            EventEmitter.emit(context, eventName, event)
        } else {
            a.a("sendReactNativeEvent() - can't send $eventName since onReactNativeRunning() not received yet")
        }
    }

    fun updateReactNativeProps() {
        val props = buildLaunchProps()
        a.a("updateReactNativeProps() - triggering update to react native props - props=$props")
        // Does nothing if the root view has not been created yet.
        rootView?.setAppProperties(props)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MoPub.onCreate(this)
        a.a("onCreate() - intent=$intent, savedInstanceState=$savedInstanceState")
        // Records links from the launching intent; they are sent later by the resume or ready
        // path.
        intent?.let(this::extractDeepLinks)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        a.a("onNewIntent() - intent=$intent")
        // New intents only update the pending fields; onResume after this performs the delivery.
        intent?.let(this::extractDeepLinks)
    }

    override fun onPause() {
        super.onPause()
        MoPub.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MoPub.onResume(this)
        a.a("onResume() -> handlePushOrDeepLink()")
        // Retries delivery on each resume, which is a no-op until JavaScript has reported that it
        // is running.
        handlePushOrDeepLink()
    }

    override fun onStop() {
        super.onStop()
        MoPub.onStop(this)
    }
}
