/*
 * Hosts a React Native component inside an Android fragment and forwards host lifecycle,
 * permission, back, activity-result and key events to the React instance manager of the
 * application's ReactNativeHost. Builder stores the component name and optional launch options in
 * the arguments bundle. onCreate reads them back and fails when the name is missing. onCreateView
 * then mounts a gesture-handler root view that starts that component. onResume and onPause report
 * host resume and pause, and onDestroy unmounts the view and may tear down the instance. The host
 * is reached through the current activity's application, so most calls first check
 * hasReactInstance.
 */
package com.tornerex.react

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.devsupport.DoubleTapReloadRecognizer
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import timber.log.Timber

class ReactFragment : Fragment(), PermissionAwareActivity {

    companion object {

        /**
         * Argument keys shared by buildFragment, which writes them, and onCreate, which reads
         * them, so both sides must use the same strings.
         */
        val componentNameKey = "arg_component_name"
        val launchOptionsKey = "arg_launch_options"

        /**
         * Private, so fragments are made through Builder; when launch options are null the bundle
         * stores null under that key and onCreate reads null back.
         */
        private fun buildFragment(componentName: String, launchOptions: Bundle?): ReactFragment {
            val fragment = ReactFragment()
            val args = Bundle()
            args.putString(componentNameKey, componentName)
            args.putBundle(launchOptionsKey, launchOptions)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Throws a NullPointerException when the fragment has no activity or the application is not a
     * ReactApplication; callers that may run in that state check hasReactInstance first.
     */
    private val reactNativeHost: ReactNativeHost
        get() = reactApplication!!.reactNativeHost

    private val reactNativeHostOrNull: ReactNativeHost?
        get() = reactApplication?.reactNativeHost

    /**
     * Null rather than throwing when detached from an activity or when the application does not
     * implement ReactApplication.
     */
    private val reactApplication: ReactApplication?
        get() = activity?.application as? ReactApplication

    private var componentName: String? = null
    private var launchOptions: Bundle? = null
    /**
     * Recreated on each onCreateView, released in onDestroy and read by mergeAppProperties.
     */
    private var rootView: RNGestureHandlerEnabledRootView? = null
    private var doubleTapRecognizer: DoubleTapReloadRecognizer? = null
    /**
     * Holds the listener from the latest requestPermissions call until it reports a result as
     * handled; a later request replaces an earlier one.
     */
    private var permissionListener: PermissionListener? = null

    /**
     * Only the component name is required; if launch options are set more than once, the last
     * value wins.
     */
    class Builder(private val componentName: String) {
        private var launchOptions: Bundle? = null

        fun setLaunchOptions(launchOptions: Bundle): Builder {
            this.launchOptions = launchOptions
            return this
        }

        fun build(): ReactFragment {
            return buildFragment(componentName, launchOptions)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("ReactFragment.onCreate")
        arguments?.let {
            componentName = it.getString(componentNameKey)
            launchOptions = it.getBundle(launchOptionsKey)
        }
        // A fragment created without Builder has no arguments, so the name stays null and the
        // fragment stops here instead of starting an unnamed component.
        if (componentName == null) {
            throw IllegalStateException("Cannot loadApp if component name is null")
        }
        doubleTapRecognizer = DoubleTapReloadRecognizer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("ReactFragment.onCreateView")
        // A view left from an earlier onCreateView on this same fragment is unmounted before a new
        // one is created, so the component is not left mounted twice.
        rootView?.unmountReactApplication()
        rootView = RNGestureHandlerEnabledRootView(context)
        // componentName was checked to be non-null in onCreate, so the start always has a name.
        rootView?.startReactApplication(reactNativeHost.reactInstanceManager, componentName, launchOptions)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        Timber.d("ReactFragment.onResume")
        if (hasReactInstance()) {
            // The activity is passed as back-button handler only if it implements
            // DefaultHardwareBackBtnHandler; otherwise null is passed.
            reactNativeHost.reactInstanceManager.onHostResume(activity, activity as? DefaultHardwareBackBtnHandler)
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("ReactFragment.onPause")
        if (hasReactInstance()) {
            reactNativeHost.reactInstanceManager.onHostPause(activity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("ReactFragment.onDestroy")
        rootView?.let {
            // The view is unmounted before the instance check, so it releases its app even when
            // the host is already gone.
            it.unmountReactApplication()
            rootView = null
        }
        if (hasReactInstance()) {
            // A resumed instance is left alone; otherwise it is destroyed and the host cleared.
            with(reactNativeHost.reactInstanceManager) {
                if (lifecycleState != LifecycleState.RESUMED) {
                    onHostDestroy(activity)
                    reactNativeHost.clear()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it returns true; if it returns false, it is kept for
        // later results.
        permissionListener?.let {
            if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                permissionListener = null
            }
        }
    }

    override fun checkPermission(permission: String, pid: Int, uid: Int): Int {
        // With no activity both checks report PackageManager.PERMISSION_DENIED.
        return activity?.checkPermission(permission, pid, uid) ?: PackageManager.PERMISSION_DENIED
    }

    override fun checkSelfPermission(permission: String): Int {
        return activity?.checkSelfPermission(permission) ?: PackageManager.PERMISSION_DENIED
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        permissionListener = listener
        // Calls the Fragment's own requestPermissions(Array, Int) overload, whose results come
        // back through onRequestPermissionsResult above to the stored listener.
        requestPermissions(permissions, requestCode)
    }

    fun handleBackPress() {
        if (hasReactInstance()) {
            reactNativeHost.reactInstanceManager.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("ReactFragment.onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data, activity=$activity, application=${activity?.application}")
        if (hasReactInstance()) {
            reactNativeHost.reactInstanceManager.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * Acts only while developer support is on and an instance exists, and returns true if either
     * shortcut fired. Both checks run, so M opens the dev menu and a second R pressed soon after
     * the first reloads the JS bundle.
     */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        var didDoSomething = false
        if (reactNativeHost.useDeveloperSupport && reactNativeHost.hasInstance()) {
            if (keyCode == KeyEvent.KEYCODE_M) {
                reactNativeHost.reactInstanceManager.showDevOptionsDialog()
                didDoSomething = true
            }
            // assertNotNull throws if doubleTapRecognizer is unset, which is the case only before
            // onCreate.
            if (Assertions.assertNotNull<DoubleTapReloadRecognizer>(doubleTapRecognizer).didDoubleTapR(keyCode, activity?.currentFocus)) {
                reactNativeHost.reactInstanceManager.devSupportManager.handleReloadJS()
                didDoSomething = true
            }
        }
        return didDoSomething
    }

    private fun hasReactInstance(): Boolean {
        // The nullable host is checked first, so the non-null getter used after it cannot throw.
        return reactNativeHostOrNull != null && reactNativeHost.hasInstance()
    }

    /**
     * Null whenever hasReactInstance is false, for example while the fragment has no activity.
     */
    val currentReactContext: ReactContext? get() {
        return if (hasReactInstance()) {
            reactNativeHost.reactInstanceManager?.currentReactContext
        } else {
            null
        }
    }

    /**
     * putAll overwrites existing props that have the same key, and reassigning appProperties is
     * what passes the merged set to the mounted root view.
     */
    fun mergeAppProperties(properties: Bundle) {
        val appProperties = rootView?.appProperties
        appProperties?.putAll(properties)
        rootView?.appProperties = appProperties
    }

}
