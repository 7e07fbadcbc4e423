/*
 * Shows a non-cancelable alert saying the server connection was lost, with retry and cancel
 * buttons. The companion show method creates the fragment, stores the caller's OnRetryListener in
 * it and shows it. Each button calls the matching listener method, if one was set, then closes the
 * dialog.
 */
package com.tornerex.api

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tornerex.R

class NetworkErrorDialogFragment : DialogFragment() {
    private var retryListener: OnRetryListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            val builder = AlertDialog.Builder(activity)

            // set title and message
            builder.setTitle(getString(R.string.server_error))
            builder.setMessage(R.string.connection_to_server_lost)
                    .setPositiveButton(R.string.retry) { dialog, _ ->
                        retryListener?.onRetry()
                        dialog.cancel()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        retryListener?.onCancel()
                        dialog.cancel()
                    }

            // Blocks dismissal by back press or outside touch, so only the two buttons can close
            // the dialog.
            isCancelable = false
            // get alertDialog
            val alert = builder.create()
            if (alert != null) {
                return alert
            }
        }
        // Reached when the fragment has no activity, because the builder needs one.
        throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        fun show(fragmentManager: FragmentManager?, retryListener: OnRetryListener?) {
            val fragment = NetworkErrorDialogFragment()
            fragment.retryListener = retryListener
            fragmentManager?.let {
                // The class's canonical name is used as the fragment tag; with a null manager
                // nothing is shown and the listener is never called.
                fragment.show(it, NetworkErrorDialogFragment::class.java.canonicalName)
            }
        }
    }

    private var cachedViews: HashMap<Any?, Any?>? = null

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
