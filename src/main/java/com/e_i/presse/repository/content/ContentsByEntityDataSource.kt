/*
 * Supplies a paged list of contents tied to one entity, with the entity's label serving as the key
 * for every lookup. The base data source calls getPage to fetch each page, then
 * convertSpecificData to turn the result into list items. The label is also used for analytics
 * tagging and for deciding on and building the Libra Memoria module. Ads are switched off for this
 * list whatever the ad flags given. Factory carries the entity so each new data source built from
 * it targets the same entity.
 */
package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentEntityList
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.repository.content.`object`.EntityItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem

/**
 * Get a paged list of contents linked to an entity
 */
class ContentsByEntityDataSource(
    val entity: Entity,
    val isUserAuthenticated: Boolean,
    private val shouldDfpAdsBePlaced: Boolean,
    private val shouldTaboolaAdsBePlaced: Boolean,
    val adSpacing: AdSpacing,
    val repository: ContentRepository,
    val appExecutors: AppExecutors
) :
    ContentsBaseDataSource<ContentEntityList>(
        isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors
    ) {
    /**
     * The entity label is the one key used here: it drives ad targeting, the analytics scroll tag,
     * the repository query and the Libra Memoria checks.
     */
    override fun getUrlForAdTargeting(): String
        = entity.label

    /**
     * objets du module LibraMemoria à placer
     */
    override fun addLibraModule(itemList: MutableList<ItemBase>) {
        // A LibraMemoriaItem is appended only when the helper returns a non-null, non-empty
        // edition URL for the label; otherwise the list is left unchanged.
        LibraMemoriaHelper.getEditionBaseUrl(urlForAdTargeting)
            ?.takeIf { it.isNotEmpty() }
            ?.let { url ->
                itemList.add(
                    LibraMemoriaItem(url)
                )
            }
    }

    /**
     * The scroll level is tagged with the requested page number before the fetch, so every page
     * request is recorded even if the fetch later fails.
     */
    override fun getPage(pageNumber: Int, pageSize: Int): LiveData<ResourceBase<ContentEntityList>> {
        AnalyticsHelper.ContentList.tagScrollLevel(urlForAdTargeting, pageNumber)
        return repository.getPagedContentsByEntity(urlForAdTargeting, false, pageNumber, pageSize, isUserAuthenticated)
    }

    /**
     * Only on the initial load, and only when the entity information has data, an EntityItem is
     * put at index 0 so it comes before every item from the base conversion; later pages never
     * repeat it.
     */
    override fun convertSpecificData(contents: ContentEntityList, isInitial: Boolean): MutableList<ItemBase> {
        val itemList = super.convertSpecificData(contents, isInitial)
        if (isInitial && contents.entityInformations.hasData()) {
            itemList.add(0, EntityItem(contents.entityInformations))
        }
        return itemList
    }

    /**
     * This returns false even when shouldDfpAdsBePlaced or shouldTaboolaAdsBePlaced is true.
     */
    override fun shouldAdsBeDisplayed(): Boolean {
        //pas de publicité dans cette liste
        return false
    }

    override fun shouldLibraModuleBeDisplayed(): Boolean {
        return LibraMemoriaHelper.shouldLibraBePlaced(this.urlForAdTargeting)
    }

    class Factory(
        private val entity: Entity,
        isUserAuthenticated: Boolean,
        shouldDfpAdsBePlaced: Boolean,
        shouldTaboolaAdsBePlaced: Boolean,
        adSpacing: AdSpacing?,
        repository: ContentRepository?,
        appExecutors: AppExecutors?
    ) :
        ContentsBaseDataSource.Factory<ContentEntityList>(
            isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors
        ) {
        /**
         * Each call builds a new data source from the factory's stored arguments and returns it
         * typed as the shared base class.
         */
        override fun createDataSource() =
            ContentsByEntityDataSource(
                entity,
                isUserAuthenticated,
                shouldDfpAdsBePlaced,
                shouldTaboolaAdsBePlaced,
                adSpacing,
                repository,
                appExecutors
            )
                    as PageKeyedDataSourceBase<ItemBase, ContentEntityList>
    }
}
