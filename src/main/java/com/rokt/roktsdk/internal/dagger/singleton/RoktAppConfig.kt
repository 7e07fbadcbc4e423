/*
 * Holds the Application, app version and tag id that request headers draw on.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import android.app.Application

class RoktAppConfig(
    val application: Application,
    val appVersion: String,
    val roktTagId: String
) {
    val clientPackageName: String = application.packageName
}
