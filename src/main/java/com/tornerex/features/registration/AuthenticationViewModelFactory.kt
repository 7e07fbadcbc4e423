/*
 * Lets ViewModelProviders build an AuthenticationViewModel around a given UserRepository, since
 * the default factory can only call a no-argument constructor.
 */
package com.tornerex.features.registration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornerex.domain.repository.UserRepository

class AuthenticationViewModelFactory(private val userRepository: UserRepository) : ViewModelProvider.NewInstanceFactory() {
    @SuppressWarnings("unchecked")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return AuthenticationViewModel(userRepository) as T
    }
}
