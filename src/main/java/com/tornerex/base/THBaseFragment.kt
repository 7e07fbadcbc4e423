package com.tornerex.base

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

abstract class THBaseFragment : Fragment() {

  private var userVisible: Boolean = false
  var disposables = CompositeDisposable()
      private set
  // Containers replaced in onStart, with whatever was added before that start; disposed in
  // onDestroy.
  private val replacedDisposables = CompositeDisposable()

  @CallSuper
  override fun onStart() {
    super.onStart()
    // Each start gets a fresh container, so one start/stop cycle never shares disposables with the
    // next. The replaced one is kept until onDestroy.
    replacedDisposables.add(disposables)
    disposables = CompositeDisposable()
  }

  @CallSuper
  override fun onStop() {
    super.onStop()
    // Subscriptions added while started are disposed on stop.
    disposables.clear()
  }

  @CallSuper
  override fun onDestroyView() {
    super.onDestroyView()
  }

  @CallSuper
  override fun onDestroy() {
    super.onDestroy()
    replacedDisposables.dispose()
  }

  @CallSuper
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    userVisible = isVisibleToUser
    // Fires on every hint change, including a repeat of the same value.
    if (isVisibleToUser) {
      onVisible()
    } else {
      onInvisible()
    }
  }

  open fun onVisible() {}

  open fun onInvisible() {}

}
