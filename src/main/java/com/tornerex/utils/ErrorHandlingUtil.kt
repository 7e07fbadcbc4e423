package com.tornerex.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.tornerex.R
import com.tornerex.api.NetworkErrorDialogFragment
import com.tornerex.services.rest.objects.ErrorResponse

/**
 * What a screen shows for a failed request it doesn't handle itself.
 */
object ErrorHandlingUtil {

    /**
     * A network error opens the server-error dialog; any other error shows its message (or the
     * generic one) in a snackbar. Nothing is shown without an error or a live activity.
     */
    @JvmStatic
    fun handleError(error: ErrorResponse?, activity: Activity?) {
        if (error == null || activity == null || activity.isFinishing) {
            return
        }
        if (error.isNetworkError) {
            (activity as? AppCompatActivity)?.let { NetworkErrorDialogFragment.show(it.supportFragmentManager, null) }
        } else {
            val message = error.error?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.generic_error_message)
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }
}
