/*
 * Builds the paging data source factory for a content list from the menu the screen was opened
 * with, and uses the same menu type to choose the screen URL, the analytics tags and the Libra
 * obituary tag. A MenuListContent gets a keyword-based source and a MenuLastContent gets a
 * type-filtered one, while any other menu or a null menu yields no factory. The ad flags are read
 * from global configuration, session authorisation and user capabilities when the base class
 * invokes the lambda passed to it. The page URL is the same value as the screen URL, which is the
 * menu keyword or null.
 */
package com.e_i.presse.view.contentlist

import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.ContentsByKeywordDataSource
import com.e_i.presse.repository.content.ContentsByTypeDataSource
import com.e_i.presse.utils.MenuParserUtils

/**
 * This class comprises some logic common to all ContentListFragmentViewModel
 *
 * @param withFolder indicate if it is the view model for repartaxiv folder.
 * @param listTitleLiveData (not null only for the view model associated to folder/list screens)
 *
 */
abstract class ContentListWithMenuFragmentViewModelBase(contentRepository: ContentRepository,
                                                        screenLayoutRepository: ScreenLayoutRepository,
                                                        globalConfigurationRepository: GlobalConfigurationRepository,
                                                        appExecutors: AppExecutors,
                                                        readLaterHelper: ReadLaterHelper,
                                                        userCapabilitiesHelper: UserCapabilitiesHelper,
                                                        val menu: MenuBase?,
                                                        withFolder: Boolean = true,
                                                        insertLinkToElectionPortal: Boolean = false,
                                                        candidateKeyword: String? = null,
                                                        forceNoAds: Boolean = false,
                                                        listTitleLiveData: MediatorLiveData<String>? = null)
    : ContentListFragmentViewModelBase(
                       contentRepository,
                       screenLayoutRepository,
                       globalConfigurationRepository,
                       appExecutors,
                       readLaterHelper,
                       userCapabilitiesHelper,
                       { val taboolaAdsOn = globalConfigurationRepository.globalConfigurationValue?.taboolaAdsSwitchOn?: true
            /**
             * Both switches default to on when the global configuration or its field is missing,
             * so in that case ads depend only on the other conditions.
             */
            val nativeGamAdsOn = globalConfigurationRepository.globalConfigurationValue?.nativeGamAdsSwitchOn?:true
            when(menu) {
                is MenuListContent -> {
                    // Native ads need every condition to hold: forceNoAds false, the GAM switch
                    // on, the user allowed to see ads, and Google ads authorisation exactly true,
                    // so a null authorisation counts as refused. Taboola needs its switch on,
                    // forceNoAds false and TaboolaHelper ready.
                    ContentsByKeywordDataSource.Factory(menu.keyword,
                                                               SessionData.isUserAuthenticated,
                                                               !forceNoAds && nativeGamAdsOn && userCapabilitiesHelper.shouldAdsBeDisplayed() && SessionData.userAuthorisation?.isGoogleAdsAuthorised == true,
                                                               taboolaAdsOn && !forceNoAds && TaboolaHelper.isReady(),
                                                               insertLinkToElectionPortal,
                                                               withFolder,
                                                               true,
                                                               candidateKeyword,
                                                               SessionData.adSpacing,
                                                               contentRepository,
                                                               listTitleLiveData,
                                                               appExecutors
                    )
                }
                is MenuLastContent -> {
                    // The filter is converted to its string form first; forceNoAds is not part of
                    // either ad condition in this branch, so it does not affect last-content
                    // lists.
                    ContentsByTypeDataSource.Factory(MenuParserUtils.getStringForContentTypeFilter(menu.filter),
                                                            menu.keyword,
                                                            withFolder,
                                                            SessionData.isUserAuthenticated,
                                                            userCapabilitiesHelper.shouldAdsBeDisplayed() && nativeGamAdsOn && SessionData.userAuthorisation?.isGoogleAdsAuthorised == true,
                                                            taboolaAdsOn && TaboolaHelper.isReady(),
                                                            SessionData.adSpacing,
                                                            contentRepository,
                                                            appExecutors
                    )
                }
                else -> {
                    // Any other menu type, and a null menu, give the base class no factory.
                    null
                }
            }
        }){

    /********** Data **********/

    override fun getScreenUrl(): String? {
            // Smart casts work here because menu is a val; both supported types supply a keyword.
            return when (menu) {
                is MenuListContent -> menu.keyword
                is MenuLastContent -> menu.keyword
                else -> null
            }
        }

    // Returns screenUrl, so the page URL and the screen URL report the same value.
    override fun getPageUrl(): String? = screenUrl

    /********** Tags **********/

    public override fun callAnalyticsHelper(pageNumber : Int) {
        // Only the keyword-list tag takes pageNumber; the last-content tag sends the filter and
        // keyword instead, and other menu types send no tag.
        menu?.also { menu ->
            when(menu) {
                is MenuListContent -> {
                    AnalyticsHelper.tagContentListScreen(menu.keyword, pianoAnalyticProperties, dimensions, pageNumber)
                }
                is MenuLastContent -> {
                    // The explicit cast reads the same keyword as the smart-cast local menu.
                    AnalyticsHelper.tagLastContentListScreen(menu.filter, (this.menu as MenuLastContent).keyword, pianoAnalyticProperties, dimensions)
                }
            }
        }
    }

    override fun tagContentOpening(content: ContentLight?, contentType: ContentType?) {
        // Tags only when both menu and content are non-null, using the menu title and content URL;
        // contentType is not used.
        menu?.also { menu -> content?.also { content -> AnalyticsHelper.ContentList.tagContentOpening(menu.title, content.url, false, false) } }
    }

    override fun tagLibraMemoriaOpening() {
        // Both supported menu types tag the Libra opening with their keyword; other menus and a
        // null menu tag nothing.
        when (menu) {
            is MenuListContent -> {
                AnalyticsHelper.External.tagOpenLibraObituariesFromList(menu.keyword)
            }
            is MenuLastContent -> {
                AnalyticsHelper.External.tagOpenLibraObituariesFromList(menu.keyword)
            }
        }
    }
}
