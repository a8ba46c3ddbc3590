/*
 * View model for a paged content list filtered by a keyword. The data-source factory given to the
 * base class and createDataSource both build ContentsByKeywordDataSource.Factory from
 * menu.keyword. The user's authentication state is read from SessionData each time such a factory
 * is built. The class also tags content openings and list pages for analytics and reports a cache
 * duration of 15.
 */
package com.e_i.presse.view.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.ContentsByKeywordDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedContentListViewModelBase

/**
 * The constructor is private, so instances come only from the nested Factory. The lambda passed to
 * the base class ignores its page argument and builds the same factory as createDataSource.
 */
class MultimediaFragmentViewModel private constructor(
    contentRepository: ContentRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    val menu: ContentListNavigation,
    val appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper
) : PagedContentListViewModelBase(
    contentRepository,
    { page -> ContentsByKeywordDataSource.Factory(menu.keyword, SessionData.isUserAuthenticated(), false, false, false, false, null, contentRepository, appExecutors) },
    appExecutors,
    readLaterHelper,
    globalConfigurationRepository
) {

    override fun createDataSource(): PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> {
        // SessionData is read at call time, so a source built after login or logout uses the new
        // authentication state.
        return ContentsByKeywordDataSource.Factory(menu.keyword, SessionData.isUserAuthenticated(), false, false, false, false, null, contentRepository, appExecutors)
    }

    override fun tagContentOpening(content: ContentLight?, contentType: ContentType) {
        // A null content skips tagging entirely.
        content?.let {
            AnalyticsHelper.Multimedia.tagContentOpening(it.url, contentType)
        }
    }

    override fun callAnalyticsHelper(pageNumber: Int) {
        // The page number is forwarded with the base class's pianoAnalyticProperties and
        // dimensions under the menu keyword.
        AnalyticsHelper.tagContentListScreen(menu.keyword, pianoAnalyticProperties, dimensions, pageNumber)
    }

    override fun getCacheDuration(): Int {
        return CACHE_IN_MINUTES
    }

    // Pulls the repositories, executors and read-later helper from the application and pairs them
    // with the given menu.
    class Factory constructor(private val application: BaseApplication, private val menu: ContentListNavigation) : ViewModelProvider.NewInstanceFactory() {

        /**
         * modelClass is ignored, and the unchecked cast means a MultimediaFragmentViewModel is
         * returned whatever class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MultimediaFragmentViewModel(
                application.contentRepository,
                application.globalConfigurationRepository,
                menu,
                application.appExecutors,
                application.readLaterHelper
            ) as T
        }
    }

    companion object {
        /**
         * This value is what getCacheDuration returns.
         */
        private const val CACHE_IN_MINUTES = 15
    }
}
