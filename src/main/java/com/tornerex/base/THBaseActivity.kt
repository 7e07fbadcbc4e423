package com.tornerex.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.home.NavigationActivity
import com.tornerex.features.registration.RegistrationActivity
import com.tornerex.push.DeepLinkHandler
import com.tornerex.push.isSignupParamsLink

/**
 * Base of the app's screens. Once the subclass has set up its views, the start intent goes to
 * handleExtras: its link to handleDeepLink, else its extras to onNewArguments. Links and pushes
 * for JavaScript wait until the React event emitter reports ready.
 */
open class THBaseActivity : AppCompatActivity() {

    /**
     * A link that needs a signed-in user, kept until sign-in finishes.
     */
    private var pendingRedirect: Uri? = null
    private var eventEmitterReady = false
    private val pendingDeepLinks = mutableListOf<Uri>()
    private val pendingPushes = mutableListOf<Bundle>()

    /**
     * The bundle built from the start intent's link; null when the subclass reads links itself.
     */
    open val deepLinkBundle: Bundle?
        get() = Bundle()

    /**
     * Whether Back finishes this screen.
     */
    open val isFinishOnBack: Boolean
        get() = true

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        handleExtras()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleExtras()
    }

    /**
     * A screen that doesn't finish on Back goes to the background once its back stack is empty.
     */
    override fun onBackPressed() {
        if (isFinishOnBack || supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * The start extras, or a new intent's: they are a link bundle too (e.g. sign-up params).
     */
    open fun onNewArguments(args: Bundle?, isUpdate: Boolean) = handleDeepLink(args, false)

    open fun onBundleReceived(bundle: Bundle?) = Unit

    open fun onDeepLink(deepLink: Uri) = Unit

    open fun onPushReceived(bundle: Bundle) = Unit

    fun navigate(extras: Bundle?, isUpdate: Boolean) {
        onNewArguments(extras, isUpdate)
    }

    /**
     * The link is read before deepLinkBundle, which may clear it from the intent.
     */
    fun buildBundle(): Bundle? {
        val link = intent.data
        return deepLinkBundle?.apply { putParcelable("redirect", link) }
    }

    /**
     * A link other than a login link that arrives before sign-in waits as the pending redirect,
     * and the sign-up screen comes first.
     */
    fun handleDeepLink(bundle: Bundle?) {
        val link = bundle?.getParcelable<Uri>("redirect")
        val showSignUpScreenFirst = link != null && link.host != "login" && !UserManager.isLoggedIn
        if (showSignUpScreenFirst) {
            pendingRedirect = link
        }
        handleDeepLink(bundle, showSignUpScreenFirst)
        if (showSignUpScreenFirst) {
            showSignUpScreen(bundle)
        }
        onBundleReceived(bundle)
    }

    open fun handleDeepLink(bundle: Bundle?, showSignUpScreenFirst: Boolean) {
        bundle?.getParcelable<Uri>("redirect")?.let { sendDeepLink(it) }
    }

    open fun showSignUpScreen(bundle: Bundle?) = Unit

    /**
     * A signed-in user's link opens the home with it; any other goes to registration, which keeps
     * it for after sign-in. Sign-up params links are left to the caller.
     */
    fun tryHandleDeepLink(uri: Uri, source: String?): Boolean {
        if (!UserManager.isLoggedIn && uri.isSignupParamsLink()) {
            return false
        }
        val target = if (UserManager.isLoggedIn) NavigationActivity::class.java else RegistrationActivity::class.java
        val intent = Intent(this, target)
            .setAction(Intent.ACTION_VIEW)
            .setData(uri)
            .putExtra("view_source", source)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        return true
    }

    fun hasPendingRedirect(): Boolean = pendingRedirect != null

    fun getPendingRedirect(): Uri? = pendingRedirect

    fun needsRedirect(): Boolean = hasPendingRedirect() && UserManager.isLoggedIn

    fun redirect() = redirectTo(pendingRedirect)

    fun redirectTo(uri: Uri?) {
        pendingRedirect = null
        DeepLinkHandler.handleDeepLink(this, uri, intent.getStringExtra("view_source"), true)
    }

    fun sendDeepLink(uri: Uri) {
        if (eventEmitterReady) onDeepLink(uri) else pendingDeepLinks.add(uri)
    }

    fun sendPush(bundle: Bundle) {
        if (eventEmitterReady) onPushReceived(bundle) else pendingPushes.add(bundle)
    }

    /**
     * Called when JavaScript's event emitter is listening: the links and pushes that waited for it
     * are delivered in arrival order.
     */
    fun onEventEmitterReady() {
        eventEmitterReady = true
        pendingDeepLinks.toList().also { pendingDeepLinks.clear() }.forEach { onDeepLink(it) }
        pendingPushes.toList().also { pendingPushes.clear() }.forEach { onPushReceived(it) }
    }
}
