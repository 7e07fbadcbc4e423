package com.tornerex.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Remembers the last observing owner so its observers can be removed once an event is handled
open class SingleEventLiveData<T> : LiveData<T>() {

    private var owner: LifecycleOwner? = null

    /**
     * Only the latest owner is kept, so clearObservers does not remove observers added by earlier
     * owners.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        this.owner = owner
        super.observe(owner, observer)
    }

    /**
     * Does nothing if no owner has observed since the last clear.
     */
    fun clearObservers() {
        owner?.let { owner ->
            removeObservers(owner)
            this.owner = null
        }
    }

}
