/*
 * Builds the view model for a themed screen that is driven by an optional menu entry. It gives the
 * base class a ThemedScreenLayoutDataSource factory built from the menu's themed layout, along
 * with the page size, cache duration, URLs and analytics tags. The factory logic appears twice,
 * once in the lambda passed to the base constructor and once in createDataSource. Both read the ad
 * switches from the global configuration, treat a missing configuration as switched on, and
 * combine them with Taboola readiness, user capabilities and session authorisation. When menu is
 * null, no data source factory, URL or tag is produced, and instances are created only through the
 * nested Factory.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import androidx.lifecycle.ViewModel

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.ThemedScreenLayoutDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedContentListByBlockViewModelBase

class ThemedScreenFragmentViewModel(
    contentRepository: ContentRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    private val menu: MenuListByBlock?,
    private val appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    private val userCapabilitiesHelper: UserCapabilitiesHelper
) : PagedContentListByBlockViewModelBase(
    contentRepository,
    screenLayoutRepository,
    { _: Void? ->
        // Switches default to enabled when no configuration is available
        val taboolaSwitchOn = if (globalConfigurationRepository.globalConfigurationValue != null)
            /**
             * Example: with a configuration whose taboolaAdsSwitchOn is false this gives false,
             * and with no configuration at all it gives true.
             */
            globalConfigurationRepository.globalConfigurationValue!!.taboolaAdsSwitchOn else true

        val nativeGamSwitchOn = if (globalConfigurationRepository.globalConfigurationValue != null)
            globalConfigurationRepository.globalConfigurationValue!!.nativeGamAdsSwitchOn else true

        /**
         * Stays null when menu is null, so the lambda returns null and the base class receives no
         * data source factory.
         */
        var themedScreenLayoutDataSourceFactory: ThemedScreenLayoutDataSource.Factory? = null
        menu?.let {
            val shouldTaboolaBeDisplayed = taboolaSwitchOn
                        && TaboolaHelper.isReady()

            // All four conditions must hold; the null check on the authorisation comes before
            // isGoogleAdsAuthorised, so && short-circuits before that property is read.
            val displayAdsViaSdk: Boolean = userCapabilitiesHelper.shouldAdsBeDisplayed() && nativeGamSwitchOn && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised

            // Ad spacing and authentication state are read from SessionData at the moment the
            // factory is built, not when pages load.
            themedScreenLayoutDataSourceFactory = ThemedScreenLayoutDataSource.Factory(
                it.themedScreenLayout,
                contentRepository,
                SessionData.getAdSpacing(),
                SessionData.isUserAuthenticated(),
                true,
                displayAdsViaSdk /* GAM SDK ad */,
                shouldTaboolaBeDisplayed,
                appExecutors
            )
        }
        themedScreenLayoutDataSourceFactory
    },
    appExecutors,
    readLaterHelper,
    globalConfigurationRepository
) {

    // region Private Properties

    // Cache

    private val CACHE_IN_MINUTES = 15

    // Read once when the view model is constructed, so createDataSource keeps using these values
    // even if the configuration changes later.
    private val isTaboolaEnabledInConf = if (globalConfigurationRepository.globalConfigurationValue != null)
            globalConfigurationRepository.globalConfigurationValue!!.taboolaAdsSwitchOn else true

    // Same fallback as the Taboola switch: a null configuration counts as enabled.
    private val isGAMSDKEnabledInConf = if (globalConfigurationRepository.globalConfigurationValue != null)
            globalConfigurationRepository.globalConfigurationValue!!.nativeGamAdsSwitchOn else true



    // endregion

    // region Data Source

    override fun createDataSource(): ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>? {
        // Repeats the constructor lambda's logic but uses the switch values stored at
        // construction, and returns null when menu is null.
        var themedScreenLayoutDataSourceFactory: ThemedScreenLayoutDataSource.Factory? = null
        menu?.let {
            val shouldTaboolaBeDisplayed = (this.isTaboolaEnabledInConf
                    && TaboolaHelper.isReady())

            // The && chain short-circuits, so the session authorisation is only dereferenced after
            // the null check passes.
            val displayAdsViaSdk: Boolean = userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMSDKEnabledInConf && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised

            themedScreenLayoutDataSourceFactory = ThemedScreenLayoutDataSource.Factory(
                it.themedScreenLayout,
                contentRepository,
                SessionData.getAdSpacing(),
                SessionData.isUserAuthenticated(),
                true,
                displayAdsViaSdk /* GAM SDK ad */,
                shouldTaboolaBeDisplayed,
                appExecutors
            )
        }

        return themedScreenLayoutDataSourceFactory
    }

    // endregion

    // region ContentListViewModelBase Implementation

    override fun tagContentOpening(content: ContentLight?) {
        // Page Tagging
        content?.let {
            // Tagging needs both a content and a menu; if either is null, nothing is tagged.
            menu?.let {
                AnalyticsHelper.ContentList.tagContentOpening(menu.title, content.url, false, false)
            }
        }
    }

    // endregion

    // region ContentListByBlockViewModelBase Implementation

    override fun tagScreenViewInternal() {
        menu?.let {
            // Combines the menu URL with the pianoAnalyticProperties and dimensions held by the
            // base class.
            AnalyticsHelper.ContentList.tagThemedScreenView(menu.url, pianoAnalyticProperties, dimensions)
        }
    }

    override fun getCacheDuration(): Int {
        // Gives the base class a cache lifetime of 15 minutes.
        return CACHE_IN_MINUTES
    }

    override fun getPageSize(): Int {
        // Page size comes from application-wide data, not from the menu.
        return ApplicationData.getNumberOfContentsPerPage()
    }

    // Returns the menu URL, or null when there is no menu; getScreenUrl returns the same value.
    override fun getPageUrl(): String? {
        var url: String? = null
        menu?.let {
            url = menu.url
        }
        return url
    }

    override fun getScreenUrl(): String? {
        var url: String? = null
        menu?.let {
            url = menu.url
        }
        return url
    }

    fun tagLibraMemoriaOpening() {
        // Page Tagging
        menu?.let { menu ->
            AnalyticsHelper.External.tagOpenLibraObituariesFromThemedScreen(menu.url)
        }
    }

    // endregion

    // region Factory

    class Factory(private val menu: MenuListByBlock?, application: BaseApplication) : PagedContentListByBlockViewModelBase.Factory(application) {

        // region ViewModelProvider.Factory Implementation

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: a ThemedScreenFragmentViewModel is returned as T whatever
            // modelClass was requested.
            @Suppress("UNCHECKED_CAST")
            return ThemedScreenFragmentViewModel(
                contentRepository,
                screenLayoutRepository,
                globalConfigurationRepository,
                menu,
                appExecutors,
                readLaterHelper,
                userCapabilitiesHelper
            ) as T
        }

        // endregion
    }

    // endregion
}
