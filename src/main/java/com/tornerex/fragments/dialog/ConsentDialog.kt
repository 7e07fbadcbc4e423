/*
 * Shows a non-cancelable consent prompt for the current user and reacts to the result of the
 * user's choice. The companion decides whether to show the dialog and picks its texts. The
 * positive button gives consent, and the negative one withdraws consent, or logs out if consent is
 * already withdrawn. Each result on the view model's live data is handled once, and then the
 * dialog dismisses itself.
 */
package com.tornerex.fragments.dialog

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import android.view.Gravity
import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.domain.repository.UserManager
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.features.splash.SplashActivity
import com.tornerex.features.webview.WebViewActivity
import com.tornerex.managers.AssetManager
import com.tornerex.utils.ErrorHandlingUtil
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import timber.log.Timber

class ConsentDialog : AlertDialogFragment() {
    /**
     * Set in onCreate, so the button callbacks need onCreate to have run first.
     */
    private lateinit var viewModel: ConsentViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Scoped to this fragment, so a pending network result still reaches the same live data
        // across configuration changes.
        viewModel = ViewModelProviders.of(this)[ConsentViewModel::class.java]
        // With the fragment as lifecycle owner, results are delivered only while the dialog is at
        // least started.
        viewModel.liveData.observe(this, object : Observer<ConsentUIModel> {
            override fun onChanged(model: ConsentUIModel?) {
                handleModel(model)
            }

            fun handleModel(model: ConsentUIModel?) {
                // Branches are checked in order: success, withdrawal, logout, then errors. A model
                // with no flag and no error just dismisses.
                if (model?.isConsent == true) {
                    Timber.d("Consent successfully given")
                } else if (model?.isConsentWithdrawn == true) {
                    Timber.d("Consent withdrawn")
                    // After a withdrawal the cached user has isConsentWithdrawn true and keeps
                    // isConsentNeeded, so a new dialog shows the withdrawn statement with the
                    // log-out negative text. Pressing negative there logs out.
                    fragmentManager?.let { ConsentDialog.showConsentDialogIfNeeded(it) }
                } else if (model?.logout == true) {
                    startActivity(Intent(activity, SplashActivity::class.java).apply {
                        // Clearing the task leaves the splash screen as the only activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    activity?.finish()
                } else {
                    // A server ErrorResponse takes precedence over a plain throwable, which gets
                    // the generic network alert instead.
                    if (model?.errorResponse != null) {
                        ErrorHandlingUtil.handleError(model.errorResponse, activity)
                    } else if (model?.throwable != null) {
                        fragmentManager?.let {
                            AlertDialogFragment.newBuilder(R.string.network_issue, R.string.network_issue_desc)
                                .setNeutralTextResId(R.string.dialog_ok)
                                .show(it, AlertDialogFragment.ARG_PREFIX)
                        }
                    }
                }
                // Runs after every branch. The state-loss variant is used because results arrive
                // asynchronously, possibly after the state is saved.
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        messageView.gravity = Gravity.LEFT
        messageView.movementMethod = BetterLinkMovementMethod.newInstance().apply {
            // Links in the message open in the in-app web view, and returning true consumes the
            // click so the default handling is skipped.
            setOnLinkClickListener { textView, url ->
                startActivity(WebViewActivity.buildIntentForUrl(textView.context, url))
                return@setOnLinkClickListener true
            }
        }
    }

    override fun onPositiveClicked() {
        viewModel.giveConsent()
    }

    override fun onNegativeClicked() {
        viewModel.handleConsentChoice()
    }

    companion object {
        /**
         * Returns true only when a dialog was shown, which needs a current user, isConsentNeeded
         * true (null counts as false) and non-null consent assets.
         */
        fun showConsentDialogIfNeeded(fragmentManager: FragmentManager): Boolean {
            val user = UserManager.getCurrentUser()
            if (user != null) {
                val consents = AssetManager.getUserConsents()
                val isConsentWithdrawn = user.isConsentWithdrawn ?: false
                val isConsentNeeded = user.isConsentNeeded ?: false
                val text = buildString {
                    // The privacy policy message is appended directly after the chosen statement,
                    // with no separator.
                    append(if (isConsentWithdrawn) consents?.consentWithdrawnStatement else consents?.consentNeededStatement)
                    append(THApplication.getInstance().getString(R.string.asset_privacy_policy_message))
                }
                if (isConsentNeeded && consents != null) {
                    val consentDialogArguments = AlertDialogFragment.Builder(consents.title, text)
                        .setNegativeText(if (isConsentWithdrawn) consents.doNotConsentAndLogOut else consents.doNotConsent)
                        .setPositiveText(consents.agree)
                        .setCancelable(false)
                            .buildArguments()
                    val consentDialog = ConsentDialog()
                    consentDialog.arguments = consentDialogArguments
                    consentDialog.show(fragmentManager, "ConsentDialog")
                    return true
                }
            }

            return false
        }
    }
}
