/*
 * Callback that LogoutTask runs on the UI thread after the session is cleared.
 */
package com.tornerex.features.home.asynctasks

interface LogoutTaskListener {

    fun onLogoutFinished()

}
