/*
 * Persists the opt-out choice and then passes it to the analytics helper.
 */
package com.e_i.presse.view.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.UserRepository

class ConsentActivityViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun storeIfUserIsOptOut(userIsOptOut: Boolean) {
        userRepository.storeIfUserIsOptOut(userIsOptOut)
        // Xiti is treated as not authorised when the session holds no authorisation.
        SessionData.getUserAuthorisation().let {
            AnalyticsHelper.setXitiMode(userIsOptOut, it != null && it.isXitiAuthorised)
        }
    }

    /**
     * The repository is read from the application once, when the factory is built. Every create
     * call wraps that same repository, whatever class is requested.
     */
    class Factory(application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {

        private val userRepository: UserRepository = application.userRepository

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ConsentActivityViewModel(userRepository) as T
        }
    }
}
