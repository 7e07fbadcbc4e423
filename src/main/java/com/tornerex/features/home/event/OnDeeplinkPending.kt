/*
 * Data event that carries one Android Bundle as its only payload.
 */
package com.tornerex.features.home.event

import android.os.Bundle

data class OnDeeplinkPending(val bundle: Bundle)
