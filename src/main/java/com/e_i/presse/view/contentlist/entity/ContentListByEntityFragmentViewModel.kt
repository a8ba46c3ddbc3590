/*
 * Builds the view model for a list of contents tied to one Entity, handing the shared base class a
 * lambda that creates a paged data source for that entity. The nested Factory takes the
 * repositories and helpers from the application object so that ViewModelProvider can build the
 * model with the entity attached. The page URL and the analytics tag both come from the entity's
 * url. With a null entity the data source factory is null and no list screen is tagged.
 */
package com.e_i.presse.view.contentlist.entity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.ContentsByEntityDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.contentlist.ContentListFragmentViewModelBase

class ContentListByEntityFragmentViewModel(contentRepository: ContentRepository,
                                           screenLayoutRepository: ScreenLayoutRepository,
                                           globalConfigurationRepository: GlobalConfigurationRepository,
                                           appExecutors: AppExecutors,
                                           readLaterHelper: ReadLaterHelper,
                                           userCapabilitiesHelper: UserCapabilitiesHelper,
                                           val entity: Entity?)
    :  ContentListFragmentViewModelBase(contentRepository,
                                        screenLayoutRepository,
                                        globalConfigurationRepository,
                                        appExecutors,
                                        readLaterHelper,
                                        userCapabilitiesHelper,
                                        { createDataSourceFactory(entity, contentRepository, appExecutors) })
{
    companion object
    {
        // Returns null when entity is null. Otherwise it builds a ContentsByEntityDataSource
        // factory, reading the authentication state and ad spacing from SessionData each time the
        // base's lambda calls it, not when the view model is constructed.
        private fun createDataSourceFactory(entity: Entity?, contentRepository: ContentRepository, appExecutors: AppExecutors): PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>?
        {
            // No data source without an entity
            return entity?.run {
                // The cast widens the concrete factory to the ItemBase/ContentLightList factory
                // type that the base constructor's lambda must return.
                ContentsByEntityDataSource.Factory(this, SessionData.isUserAuthenticated(), false, false, SessionData.getAdSpacing(), contentRepository, appExecutors) as PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>
            }
        }
    }

    override fun getPageUrl(): String? = entity?.url


    // Always null here, so the entity's url is exposed only through getPageUrl.
    override fun getScreenUrl(): String? = null


    override fun tagContentOpening(content: ContentLight?, contentType: ContentType?)
    {
        // Nothing to add here
    }


    override fun tagLibraMemoriaOpening()
    {
        // Nothing to add here
    }


    // Tags the list screen with the entity url, the base's pianoAnalyticProperties and dimensions,
    // and the given page number. When entity is null, nothing is sent.
    override fun callAnalyticsHelper(pageNumber: Int)
    {
        entity?.let {
            AnalyticsHelper.tagContentListScreen(it.url, pianoAnalyticProperties, dimensions, pageNumber)
        }
    }


    // Keeps the entity so that each view model it creates is bound to the same entity the fragment
    // passed in.
    class Factory(private val application: BaseApplication, private val entity: Entity?) : ViewModelProvider.NewInstanceFactory()
    {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T
        {
            // Ignores modelClass and always builds this view model, then casts it unchecked to T.
            // It should only be requested for ContentListByEntityFragmentViewModel.
            return ContentListByEntityFragmentViewModel(application.contentRepository, application.screenLayoutRepository, application.globalConfigurationRepository, application.appExecutors, application.readLaterHelper, application.userCapabilitiesHelper, entity) as T
        }
    }
}
