package com.rokt.roktsdk.internal.util

import javax.inject.Inject

/** The clock, for FontManager. */
class TimeProvider @Inject constructor()
