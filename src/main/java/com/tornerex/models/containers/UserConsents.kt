package com.tornerex.models.containers

import com.google.gson.annotations.SerializedName

/**
 * System header for section containing the user consents to ask for.
 *
 * @param {String} $consentWithdrawnStatement Statement shown in the slot to let app users know
 *                                            they withdrawn their consents.
 * @param {String} $consentNeededStatement Statement shown in the slot to let app users know
 *                                         they need to consent to the data use.
 * @param {String} $agree Title for the agree button.
 * @param {String} $doNotConsent Title for the button to reject data use consents.
 * @param {String} $doNotConsentAndLogOut Title for the button to reject data use consents
 *                                        and log out.
 */
data class UserConsents(
    @SerializedName("data_use_consent") val title: String?,
    @SerializedName("consent_withdrawn_statement") val consentWithdrawnStatement: String?,
    @SerializedName("consent_needed_statement") val consentNeededStatement: String?,
    @SerializedName("agree") val agree: String?,
    @SerializedName("do_not_consent") val doNotConsent: String?,
    @SerializedName("do_not_consent_and_log_out") val doNotConsentAndLogOut: String?
)
