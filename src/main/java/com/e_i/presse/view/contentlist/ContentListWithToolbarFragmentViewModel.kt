/*
 * Builds the view model for a content list shown with a toolbar. The class adds no behaviour of
 * its own: it passes every dependency and option straight to
 * ContentListWithMenuFragmentViewModelBase. It also exposes the title LiveData it hands to that
 * base class. A nested Factory builds it from the application object.
 */
package com.e_i.presse.view.contentlist

import androidx.lifecycle.MediatorLiveData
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

/**
 * Options left out take their defaults: folders on, no election portal link, no candidate keyword,
 * ads allowed, and a new MediatorLiveData for the title. The same title instance goes to the base
 * class, so whatever it posts can be read through listTitleLiveData.
 */
open class ContentListWithToolbarFragmentViewModel(
    contentRepository: ContentRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    userCapabilitiesHelper: UserCapabilitiesHelper,
    menu: MenuBase?,
    withFolder: Boolean = true,
    insertLinkToElectionPortal: Boolean = false,
    candidateKeyword: String? = null,
    forceNoAds: Boolean = false,
    val listTitleLiveData: MediatorLiveData<String> = MediatorLiveData()
) : ContentListWithMenuFragmentViewModelBase(
    contentRepository = contentRepository,
    screenLayoutRepository = screenLayoutRepository,
    globalConfigurationRepository = globalConfigurationRepository,
    appExecutors = appExecutors,
    readLaterHelper = readLaterHelper,
    userCapabilitiesHelper = userCapabilitiesHelper,
    menu = menu,
    withFolder = withFolder,
    insertLinkToElectionPortal = insertLinkToElectionPortal,
    candidateKeyword = candidateKeyword,
    forceNoAds = forceNoAds,
    listTitleLiveData = listTitleLiveData
) {

    /**
     * Takes the repositories, executors and helpers from the application and sets only menu and
     * withFolder, so a model built here keeps every other option at its default.
     */
    @Suppress("UNCHECKED_CAST")
    open class Factory(
        val application: BaseApplication,
        val menu: MenuBase?,
        private val withFolder: Boolean
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The built model is cast unchecked to T, which the suppression on the class allows.
            return with(application) {
                ContentListWithToolbarFragmentViewModel(
                    contentRepository = contentRepository,
                    screenLayoutRepository = screenLayoutRepository,
                    globalConfigurationRepository = globalConfigurationRepository,
                    appExecutors = appExecutors,
                    readLaterHelper = readLaterHelper,
                    userCapabilitiesHelper = userCapabilitiesHelper,
                    menu = menu,
                    withFolder = withFolder
                )
            } as T
        }
    }

}
