package com.tornerex.features.registration

interface OnSignUpInteractionListener {
    fun onSignUpSubmitted()
    fun onSignUpComplete()
    /**
     * Returns a read-only view of the registration fields.
     */
    fun getRegistrationData(): Map<String, String>
}
