/*
 * Builds the view model for a content list under a horizontal menu. The class adds nothing to
 * ContentListWithMenuFragmentViewModelBase and passes it only the shared repositories, executors,
 * helpers and the menu. Every other base option stays at the base constructor's default. The
 * nested Factory takes those dependencies from the application object.
 */
package com.e_i.presse.view.contentlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository

class HorizontalMenuContentListFragmentViewModel(
    contentRepository: ContentRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    userCapabilitiesHelper: UserCapabilitiesHelper,
    menu: MenuBase?
) : ContentListWithMenuFragmentViewModelBase(
    contentRepository = contentRepository,
    screenLayoutRepository = screenLayoutRepository,
    globalConfigurationRepository = globalConfigurationRepository,
    appExecutors = appExecutors,
    readLaterHelper = readLaterHelper,
    userCapabilitiesHelper = userCapabilitiesHelper,
    menu = menu
) {

    /**
     * Holds only the application and the menu, and each create call builds a new model from the
     * dependencies the application holds at that moment.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val application: BaseApplication,
        private val menu: MenuBase?
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // with(application) lets the named arguments read each dependency as a property of the
            // application; the result is cast unchecked to T.
            return with(application) {
                HorizontalMenuContentListFragmentViewModel(
                    contentRepository = contentRepository,
                    screenLayoutRepository = screenLayoutRepository,
                    globalConfigurationRepository = globalConfigurationRepository,
                    appExecutors = appExecutors,
                    readLaterHelper = readLaterHelper,
                    userCapabilitiesHelper = userCapabilitiesHelper,
                    menu = menu
                )
            } as T
        }
    }
}
