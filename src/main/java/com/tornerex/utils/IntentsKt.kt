/*
 * Builds an intent that opens this app's notification settings.
 */
package com.tornerex.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings

fun Context.newAppNotificationsIntent(): Intent {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)

    // The platform extra is used by the settings screen from Android O onward.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

    // The app's uid and package are also passed under the plain "app_uid" and "app_package" keys.
    intent.putExtra("app_uid", applicationInfo.uid)
    intent.putExtra("app_package", packageName)

    return intent
}
