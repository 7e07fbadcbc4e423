package com.tornerex.features.registration

interface OnSignUpInteractionListener {
    fun onSignUpSubmitted()
    fun onSignUpComplete()
    /**
     * Returns a read-only view of the registration fields. Values may be null.
     */
    fun getRegistrationData(): Map<String, String?>
}
