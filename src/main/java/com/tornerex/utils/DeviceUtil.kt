package com.tornerex.utils

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.tornerex.THApplication
import com.tornerex.THConfig
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/**
 * Device and connectivity checks.
 */
object DeviceUtil {

    private val checker = Executors.newSingleThreadExecutor()

    /**
     * True when the device is online and the app's server accepts a connection within two
     * seconds. The connection is tried off the calling thread, which waits for the answer.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasInternetAccess(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) {
            return false
        }
        val server = Uri.parse(THConfig.getBaseUrl())
        val port = if (server.port != -1) server.port else if (server.scheme == "http") 80 else 443
        return checker.submit<Boolean> {
            try {
                Socket().use { it.connect(InetSocketAddress(server.host, port), 2000) }
                true
            } catch (e: IOException) {
                false
            }
        }.get()
    }

    /**
     * True while test automation drives the app: a monkey run announced by MonkeyReceiver, or the
     * platform's monkey.
     */
    @JvmStatic
    fun isTestMode(): Boolean = SharedPreferencesUtil.isMonkeyEnabled() || ActivityManager.isUserAMonkey()

    /**
     * The mobile network's name ("" without one).
     */
    @JvmStatic
    fun getCarrier(): String =
        (THApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    /**
     * A screen at least 600dp wide at its narrowest.
     */
    @JvmStatic
    fun isTablet(): Boolean = THApplication.appContext.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * True while one of the app's activities is started.
     */
    @JvmStatic
    fun isAppInForeground(): Boolean =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Sending waits while the device has no connected network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun shouldDeferSending(): Boolean {
        val connectivity = THApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected != true
    }
}
