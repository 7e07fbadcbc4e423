/*
 * Holds the dialog's ConsentLiveData and routes the negative choice to logout if consent is
 * already withdrawn, or to a withdrawal request otherwise.
 */
package com.tornerex.fragments.dialog

import androidx.lifecycle.ViewModel
import com.tornerex.domain.repository.UserManager

class ConsentViewModel : ViewModel() {
    val liveData: ConsentLiveData = ConsentLiveData()

    fun giveConsent() {
        liveData.giveConsent()
    }

    fun handleConsentChoice() {
        val user = UserManager.getCurrentUser()
        if (user?.isConsentWithdrawn!!) {
            liveData.logout()
        } else {
            liveData.withdrawConsent()
        }
    }
}
