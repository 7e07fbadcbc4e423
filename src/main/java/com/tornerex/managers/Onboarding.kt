package com.tornerex.managers

import com.google.gson.annotations.SerializedName

/**
 * Data class to represent a possible onboarding experience
 * @property register [Register] used for a title string for registration
 */
data class Onboarding(@SerializedName("register") val register: Register? = null)
