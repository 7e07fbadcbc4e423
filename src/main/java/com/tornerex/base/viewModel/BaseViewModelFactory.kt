/*
 * Returns a new BaseViewModel whatever modelClass is requested, with an unchecked cast to T.
 */
package com.tornerex.base.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory : ViewModelProvider.NewInstanceFactory() {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel?> create(modelClass: Class<T>): T {
    return BaseViewModel() as T
  }

}
