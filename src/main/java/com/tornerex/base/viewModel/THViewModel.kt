package com.tornerex.base.viewModel

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * ViewModels typically outlive the Views that host them (fragments or activities).
 *
 * THViewModel adds disposables clearing logic.
 */
open class THViewModel : ViewModel() {

    val compositeDisposable = CompositeDisposable()

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        // Runs when the owner finishes for good, disposing every subscription added here.
        compositeDisposable.clear()
    }
}
