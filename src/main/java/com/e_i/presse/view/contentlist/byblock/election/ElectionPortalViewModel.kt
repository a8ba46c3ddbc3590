/*
 * Supplies the paged block list for the election portal and loads its web menu. A layout data
 * source factory is built only when both menu and electionPortalConfiguration are non-null;
 * otherwise it is null. The constructor lambda and createDataSource build the same factory from
 * the same inputs. At construction the view model asks the web menu repository for the portal
 * menu, watches it through a MediatorLiveData until the first final result, then detaches and
 * publishes the menu only on success with data. Analytics tags and page URLs come from the menu
 * and are skipped or null when it is absent.
 */
package com.e_i.presse.view.contentlist.byblock.election

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.WebMenuRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.ElectionPortalLayoutDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedContentListByBlockViewModelBase

class ElectionPortalViewModel(
    contentRepository: ContentRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    private val webMenuRepository: WebMenuRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    readLaterHelper: ReadLaterHelper,
    private val userCapabilitiesHelper: UserCapabilitiesHelper,
    private val menu: MenuListByBlock?,
    private val electionPortalConfiguration: ElectionPortalConfiguration?,
    private val appExecutors: AppExecutors
) :
    PagedContentListByBlockViewModelBase(
        contentRepository, screenLayoutRepository,
        {
            /**
             * Ad spacing and authentication state are read when the factory is built, so later
             * changes take effect only through a new factory.
             */
            if (menu != null && electionPortalConfiguration != null) ElectionPortalLayoutDataSource.Factory(
                menu.getElectionPortalLayout(), contentRepository,
                electionPortalConfiguration,
                SessionData.getAdSpacing(),
                SessionData.isUserAuthenticated(),
                appExecutors
            ) else null
        },
        appExecutors,
        readLaterHelper,
        globalConfigurationRepository
    ) {

    // Stays without a value when the configuration is null, the load fails, or the result has no
    // data.
    val electionPortalMenuLiveData: MediatorLiveData<WebMenuGroup?> =
        MediatorLiveData<WebMenuGroup?>()

    // Returned by getCacheDuration as a number of minutes.
    private val CACHE_IN_MINUTES = 15

    init {
        // Runs once per view model instance, so the menu is requested once for the view model's
        // whole life.
        loadMenu()
    }

    private fun loadMenu() {
        if (electionPortalConfiguration != null) {
            val menuLiveData: LiveData<ResourceBase<WebMenuGroup?>?> =
                webMenuRepository.getMenuForElectionPortal(electionPortalConfiguration.menuId)
            electionPortalMenuLiveData.addSource(menuLiveData) { resourceManager: ResourceBase<WebMenuGroup?>? ->
                if (resourceManager != null && resourceManager.isFinal) {
                    // Detaching on the first final result means later emissions from the
                    // repository are never seen.
                    electionPortalMenuLiveData.removeSource(menuLiveData)
                    if (resourceManager.isSuccess) {
                        val result: WebMenuGroup? = resourceManager.data
                        if (result != null) {
                            // postValue can be called from any thread; if several posts happen
                            // before the main thread runs, only the last one is delivered.
                            electionPortalMenuLiveData.postValue(result)
                        }
                    }
                }
            }
        }
    }

    override fun createDataSource(): ItemKeyedDataSourceBase.Factory<KeywordBlockLayout?, ItemBase?, KeywordBlockList?>? {
        // Mirrors the factory built in the constructor lambda, with the same null rule.
        return if (menu != null && electionPortalConfiguration != null) ElectionPortalLayoutDataSource.Factory(
            menu.getElectionPortalLayout(),
            contentRepository, electionPortalConfiguration,
            SessionData.getAdSpacing(), SessionData.isUserAuthenticated(), appExecutors
        ) else null
    }

    override fun getCacheDuration(): Int = CACHE_IN_MINUTES

    override fun getPageSize(): Int {
        // The page size comes from global application data, not from the portal configuration.
        return ApplicationData.getNumberOfContentsPerPage()
    }

    override fun tagContentOpening(content: ContentLight?) {
        // Nothing is tagged if either the content or the menu is null.
        if (content != null && menu != null) {
            AnalyticsHelper.ContentList.tagContentOpening(
                menu.title, content.url,
                false, false
            )
        }
    }

    // The page URL and the screen URL are both the menu URL, or null without a menu.
    override fun getPageUrl(): String? {
        return menu?.url
    }

    override fun getScreenUrl(): String? {
        return menu?.url
    }

    override fun tagScreenViewInternal() {
        // The screen view is tagged only when a menu is present.
        if (menu != null) {
            AnalyticsHelper.ContentList.tagThemedScreenView(
                menu.url, pianoAnalyticProperties, dimensions
            )
        }
    }

    // Repositories and helpers come from the base factory; only the web menu repository is taken
    // directly from the application.
    class Factory(
        private val menu: MenuListByBlock?,
        private val electionPortalConfiguration: ElectionPortalConfiguration?,
        private val application: BaseApplication
    ) :
        PagedContentListByBlockViewModelBase.Factory(application) {
        public override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ElectionPortalViewModel(
                contentRepository, screenLayoutRepository, application.webMenuRepository,
                globalConfigurationRepository, readLaterHelper, userCapabilitiesHelper,
                menu, electionPortalConfiguration, appExecutors
            ) as T
        }
    }
}
