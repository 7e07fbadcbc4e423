/*
 * Hosts the home screen as a single React Native fragment and relays native input to it. Incoming
 * arguments and bundles set the lot, profile and sign-up values, then refreshReactFragment either
 * builds the fragment with full launch options or merges new properties into the existing one.
 * Deep links, pushes, in-app notifications and other events become JS events on the fragment's
 * React context, and they are dropped while no context exists. Lifecycle calls go to MoPub, and
 * onResume watches the login state to log the user out.
 */
package com.tornerex.features.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.mopub.common.MoPub
import com.tornerex.R
import com.tornerex.THConfig
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.toBundle
import com.tornerex.api.NetworkUtils
import com.tornerex.base.BaseActivity
import com.tornerex.domain.model.notifications.InAppNotification
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.features.registration.RegistrationActivity
import com.tornerex.managers.AssetManager
import com.tornerex.managers.ExperimentManager
import com.tornerex.react.ReactFragment
import com.tornerex.utils.BundleUtil
import com.tornerex.utils.ReactEventEmitterUtil

class NavigationActivity : BaseActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
  companion object {
    fun newIntent(context: Context): Intent {
      return createIntent(context)
    }

    fun newIntentForUpdate(context: Context): Intent {
      return createIntent(context).apply {
        putExtra("update_react", 1)
      }
    }

    private fun createIntent(context: Context): Intent {
      val intent = Intent(context, NavigationActivity::class.java)
      return intent
    }
  }

  /**
   * Login state recorded by onResume; it starts false, so the first resume while logged in only
   * records true.
   */
  private var loggedInState: Boolean = false
  private var reactFragment: ReactFragment? = null
  /**
   * Set from a redirect link in onBundleReceived and cleared in onStop, so a refresh after a
   * restart does not reopen the same lot or profile.
   */
  private var lotId: Long? = null
  private var profileUserId: String? = null
  /**
   * Held while a system permission dialog is pending, then called from onRequestPermissionsResult.
   */
  private var permissionListener: PermissionListener? = null
  private var signupParams: Bundle? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_navigation)
    // MoPub is told of create, pause and stop in these handlers; resume is skipped when onResume
    // starts a logout.
    MoPub.onCreate(this)
  }

  override fun onPause() {
    super.onPause()
    MoPub.onPause(this)
  }

  override fun onResume() {
    super.onResume()
    // The state changes only when it differs from isLoggedIn. Example: at the first resume while
    // logged in, false != true records true and takes the else branch. After a logout elsewhere,
    // true != false records false, and unless React registration is enabled the logout task runs
    // and registration replaces this screen.
    if (loggedInState != UserManager.isLoggedIn && UserManager.isLoggedIn.also {
          loggedInState = it
        } == false && !ExperimentManager.isReactRegistrationEnabled) {
      LogoutTask.logout(this, object : LogoutTaskListener {
        override fun onLogoutFinished() {
          startActivity(RegistrationActivity.createIntent(this@NavigationActivity))
          finish()
        }
      })
    } else {
      // Reached on every resume that does not log out, including resumes where the state did not
      // change.
      THInsightsManager.endAppStartupTrace()
      MoPub.onResume(this)
    }
  }

  override fun onStop() {
    super.onStop()
    lotId = null
    profileUserId = null
    MoPub.onStop(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    reactFragment = null
  }

  override fun invokeDefaultOnBackPressed() {
    // Called by React Native when the JS side does not handle a back press.
    finish()
  }

  override fun onBackPressed() {
    // Back goes to the React fragment first, not to the default activity handling.
    reactFragment?.handleBackPress()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    reactFragment?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onNewArguments(args: Bundle?, isNew: Boolean) {
    super.onNewArguments(args, isNew)
    if (args != null) {
      // Replaced on every non-null args: a missing key sets it to null, and later refreshes then
      // leave it out.
      signupParams = args.getBundle("signup_params")
      if (args.getInt("open_drawer", 0) == 1) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.openDrawer(Gravity.START)
      }
    }

    // A refresh always runs here, even with null args, which also serves update_react.
    refreshReactFragment()
  }

  override fun onBundleReceived(bundle: Bundle?) {
    super.onBundleReceived(bundle)
    // A tornerex://lots/<id> or tornerex://users/<id> link opens the home on that lot or profile.
    bundle?.getParcelable<Uri>("redirect")?.let {
      when (it.host) {
        "lots" -> lotId = it.lastPathSegment?.toLongOrNull()
        "users" -> profileUserId = it.lastPathSegment
      }
    }
    // Runs even when the bundle has no redirect or an unknown host, and sends the current user
    // again.
    refreshReactFragment()
  }

  override fun onDeepLink(deepLink: Uri) {
    super.onDeepLink(deepLink)
    reactFragment?.currentReactContext?.let { reactContext ->
      val event = WritableNativeMap().apply {
        putMap("deepLink", WritableNativeMap().apply {
          putString("url", deepLink.toString())
        })
      }
      ReactEventEmitterUtil.emitEvent(reactContext, "NativeEvent", event)
    }
  }

  override fun emitEvent(eventName: String, payload: WritableNativeMap) {
    // Dropped without notice when the fragment or its React context is not yet available.
    reactFragment?.currentReactContext?.let { reactContext ->
      ReactEventEmitterUtil.emitEvent(reactContext, eventName, payload)
    }
  }

  override fun emitSurveyEvent(eventName: String, survey: WritableNativeMap) {
    reactFragment?.currentReactContext?.let { reactContext ->
      ReactEventEmitterUtil.emitEvent(reactContext, eventName, survey)
    }
  }

  override fun onPushReceived(bundle: Bundle) {
    super.onPushReceived(bundle)
    reactFragment?.currentReactContext?.let { reactContext ->
      val event = WritableNativeMap()
      // Every push extra is copied into the push map of a NativeEvent.
      event.putMap("push", Arguments.makeNativeMap(bundle))
      ReactEventEmitterUtil.emitEvent(reactContext, "NativeEvent", event)
    }
  }

  private fun sendNotificationEvent(notification: InAppNotification) {
    reactFragment?.currentReactContext?.let { reactContext ->
      val event = WritableNativeMap()
      // The notification goes through JSON into a Bundle so that its fields can become a native
      // map.
      val notificationBundle =
          BundleUtil.parseJsonToBundle(Gson().toJson(notification))
      event.putMap("notification", Arguments.makeNativeMap(notificationBundle))
      ReactEventEmitterUtil.emitEvent(reactContext, "NativeEvent", event)
    }
  }

  override fun onInAppNotification(inAppNotification: InAppNotification) {
    super.onInAppNotification(inAppNotification)
    sendNotificationEvent(inAppNotification)
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    reactFragment?.handleKeyEvent(keyCode, event)
    return super.onKeyUp(keyCode, event)
  }

  override fun requestPermissions(permissions: Array<String>, requestCode: Int,
                                  listener: PermissionListener?) {
    // An empty array counts as all granted and gets an immediate, empty answer.
    if (!hasAllPermissions(permissions)) {
      // Missing permissions go to the system dialog with request code 1, which
      // onRequestPermissionsResult matches.
      ActivityCompat.requestPermissions(this, permissions, 1)
      permissionListener = listener
    } else {
      // When all are already granted, the listener is answered at once with its own request code
      // and every result granted.
      val grantResults = IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED }
      listener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  private fun hasAllPermissions(permissions: Array<String>): Boolean {
    for (permission in permissions) {
      val permissionState = ContextCompat.checkSelfPermission(this, permission)
      if (permissionState != PackageManager.PERMISSION_GRANTED) {
        return false
      }
    }
    return true
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // The listener is called with the results, whether the permissions were granted or denied.
    if (requestCode == 1) {
      permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /*
   * Private Methods
   */

  private fun refreshReactFragment() {
    // Read on every refresh so the JS side always gets the latest stored user.
    val currentUser = UserManager.getCurrentUser()
    val launchOptions: Bundle
    // The first build passes the base URL, app config, current user and request headers, plus the
    // optional lot, profile and sign-up values. Later calls merge only the optional values and the
    // current user into the existing fragment's properties.
    if (reactFragment == null) {
      launchOptions = Bundle()
      launchOptions.putString("baseURL", THConfig.getBaseUrl())
      // A lot ID is sent only when positive, as a string; null and 0 are left out.
      if ((lotId ?: 0L) > 0) {
        launchOptions.putString("lotId", lotId.toString())
      }
      if (!TextUtils.isEmpty(profileUserId)) {
        launchOptions.putString("profileUserId", profileUserId)
      }
      signupParams?.let {
        launchOptions.putBundle("signupParams", it)
      }
      launchOptions.putBundle("configurations", AssetManager.getAppConfig()?.toBundle())
      launchOptions.putBundle("currentUser", currentUser?.reactJsonBundle)
      launchOptions.putBundle("requestHeaders", NetworkUtils.getRequestHeaders(true).toBundle())
      reactFragment = ReactFragment.Builder("SlotClient").setLaunchOptions(launchOptions).build()
    } else {
      launchOptions = Bundle()
      if ((lotId ?: 0L) > 0) {
        launchOptions.putString("lotId", lotId.toString())
      }
      if (!TextUtils.isEmpty(profileUserId)) {
        launchOptions.putString("profileUserId", profileUserId)
      }
      signupParams?.let {
        launchOptions.putBundle("signupParams", it)
      }
      launchOptions.putBundle("currentUser", currentUser?.reactJsonBundle)
      reactFragment?.mergeAppProperties(launchOptions)
    }
    // Each refresh re-attaches the same fragment instance, tagged with its class name, in place of
    // whatever the container holds.
    reactFragment?.let { replaceFragment(it, ReactFragment::class.java.simpleName) }
    invalidateOptionsMenu()
  }

  private fun replaceFragment(fragment: Fragment, tag: String) {
    val manager = supportFragmentManager
    val transaction = manager.beginTransaction()
    transaction.replace(R.id.fragment_container, fragment, tag)
    // Each replace also goes on the back stack under that same tag.
    transaction.addToBackStack(tag)
    transaction.commit()
  }

  /**
   * The slot filter tabs and the top banner card of the older home, which hosted SlotsFragment;
   * this home (React Native) has neither.
   */
  fun getTabLayout(): TabLayout? = null

  fun getBannerCard(): CardView? = null
}
