/*
 * Exposes the user's stored opt-out flag from UserRepository as LiveData for the consent screen;
 * the nested Factory takes the repository from the application so ViewModelProvider can build this
 * view model.
 */
package com.e_i.presse.view.consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.repository.UserRepository

class RGPDOptOutFragmentViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun isUserOptOut(): LiveData<Boolean> = userRepository.isUserOptOut()

    class Factory(application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {

        private val userRepository: UserRepository = application.userRepository

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RGPDOptOutFragmentViewModel(userRepository) as T
        }
    }
}
