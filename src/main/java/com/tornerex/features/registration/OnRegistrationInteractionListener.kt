package com.tornerex.features.registration

interface OnRegistrationInteractionListener {
    fun onRegistrationInput(input: String)
    /**
     * Returns the registration fields collected so far, by key.
     */
    fun getRegistrationData(): MutableMap<String, String>
}
