/*
 * Builds the item list for the MyNews screen from keyword blocks by overriding the same
 * ScreenLayoutDataSourceBase hooks, each appending to the shared items list it receives. Unlike
 * the headline screen, these hooks have no special cases: every block gets its header, ads are
 * targeted with the MY_NEWS list type, and they add no promo, election, auto-redac, Libra or
 * Digiteka items. The nested Factory stores the constructor arguments and makes a new data source
 * on each createDataSource call.
 */
package com.e_i.presse.repository.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.BlockListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.repository.content.`object`.TaboolaAdItem

/**
 * page is a plain ScreenLayout here rather than a FrontPageLayout, and it is kept as a property
 * for the ad targeting call.
 */
class MyNewsLayoutDataSource
// Private constructor, created exclusively by the factory.
private constructor(private val page: ScreenLayout?,
                    contentRepository: ContentRepository,
                    adSpacing: AdSpacing,
                    isUserAuthenticated: Boolean,
                    shouldRequestEvent: Boolean,
                    shouldAdsBePlaced: Boolean,
                    shouldDfpAdsBePlaced: Boolean,
                    shouldTaboolaPlaced: Boolean,
                    appExecutors: AppExecutors) : ScreenLayoutDataSourceBase(page, contentRepository,
                                                                             adSpacing, isUserAuthenticated,
                                                                             shouldRequestEvent, shouldAdsBePlaced,
                                                                             shouldDfpAdsBePlaced, shouldTaboolaPlaced, appExecutors)
{
    //region ScreenLayoutDataSourceBase implementation

    override fun addDfpItem(items: MutableList<ItemBase>,
                            adNumber: Int,
                            targeting: DfpTargeting)
    {
        // -> Placer la réclame.
        val dfpItem = DfpAdItem(DfpAdLoaderHelper.getAdTargetingForPositionInMainList(adNumber, ListByBlockType.MY_NEWS, page, targeting))

        // The ad is appended at the current end of items, after whatever the caller has already
        // placed.
        items += dfpItem
    }

    // isFirstPage is not read here, and blockIndex only feeds the tracking detail of the link-list
    // item.
    override fun addHeaderItem(items: MutableList<ItemBase>,
                               blockLayout: KeywordBlockLayout,
                               links: MutableList<ListLink>,
                               isFirstPage: Boolean,
                               blockIndex: Int)
    {
        // We do not handle the featured block differently on MyNews screen.
        items += BlockHeaderItem(blockLayout, blockLayout.blockType)

        // Add a link list item if the list exists.
        if (links.isNotEmpty())
            // The link-list item follows the header only for a non-empty links list; an empty list
            // leaves the header alone.
            items += BlockListLinkHeaderItem(links, blockLayout.blockType, BlockListLinkHeaderItem.getTrackingDetail(blockIndex, blockLayout))
    }

    // Left empty, so nothing is inserted at fixed positions once ads are placed, and in particular
    // no kiosk promo.
    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean)
    {
        // Nothing.
    }

    // The auto-redac list is ignored, and this class never touches shouldGenericModuleBePlaced.
    override fun addSpecificItems(items: MutableList<ItemBase>,
                                  block: KeywordBlock,
                                  blockLayout: KeywordBlockLayout,
                                  blocsAutoRedac: List<BlocAutoRedacContent>?,
                                  isFirstPage: Boolean,
                                  blockIndex: Int)
    {
        // Nothing.
    }

    override fun addTaboolaItem(items: MutableList<ItemBase>, adNumber: Int)
    {
        // The item carries its ordinal adNumber; where it lands in the list depends only on when
        // the caller invokes this hook.
        items.add(TaboolaAdItem(adNumber, true))
    }

    override fun processDefaultBlock(items: MutableList<ItemBase>,
                                     block: KeywordBlock,
                                     isFirstPage: Boolean,
                                     blockIndex: Int)
    {
        // One ContentItem is added per content, in block order; a null or empty contents list adds
        // nothing.
        block.contents?.forEach { content -> items += ContentItem(content)  }
    }

    override fun processGalleryBlock(items: MutableList<ItemBase>,
                                     block: KeywordBlock)
    {
        // The whole contents list, possibly null, goes into a single gallery item.
        items.add(MediaGalleryItem(block.contents))
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>,
                                      block: KeywordBlock)
    {
        // The whole contents list, possibly null, goes into a single magazine item.
        items.add(MagazineItem(block.contents))
    }
    //endregion ScreenLayoutDataSourceBase implementation

    //region Factory

    // Factory passing the arguments to the data source.
    class  Factory(private val page: ScreenLayout?,
                   private val contentRepository: ContentRepository,
                   private val adSpacing: AdSpacing,
                   isUserAuthenticated: Boolean,
                   private val shouldRequestEvent: Boolean,
                   private val shouldAdsBePlaced: Boolean,
                   private val shouldDfpAdsBePlaced: Boolean,
                   private val shouldTaboolaAdsBePlaced: Boolean,
                   appExecutors: AppExecutors): ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, appExecutors)
    {
        /**
         * Each call builds a new data source from the stored arguments; isUserAuthenticated and
         * appExecutors come from the base factory, which received them in the constructor.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList>
        {
            return MyNewsLayoutDataSource(page,
                                          contentRepository,
                                          adSpacing,
                                          isUserAuthenticated,
                                          shouldRequestEvent,
                                          shouldAdsBePlaced,
                                          shouldDfpAdsBePlaced,
                                          shouldTaboolaAdsBePlaced,
                                          appExecutors)
        }
    }
    //endregion Factory
}
