/*
 * Supplies SplashViewModel instances built around the given UserRepository, whatever class is
 * requested.
 */
package com.tornerex.features.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornerex.domain.repository.UserRepository

class SplashViewModelFactory constructor(private val userRepository: UserRepository) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SplashViewModel(userRepository) as T
    }
