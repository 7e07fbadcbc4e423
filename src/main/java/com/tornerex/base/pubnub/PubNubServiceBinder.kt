package com.tornerex.base.pubnub

import android.os.Binder

/**
 * Binder with no methods. onBind returns it only so clients can bind.
 */
class PubNubServiceBinder : Binder()
