/*
 * Turns the keyword blocks of a front page into the flat list of items shown on the headline
 * screen by overriding the hooks of ScreenLayoutDataSourceBase. Every hook appends to, or inserts
 * into, the same mutable items list it is handed. Headline-only rules live here: block 0 of the
 * first page gets no header, the first page can receive a kiosk promo and an election banner, and
 * the block at index 2 can receive Libra and Digiteka items. The generic auto-redac module is
 * gated by the inherited shouldGenericModuleBePlaced flag, which this class clears after using it.
 * The nested Factory stores the constructor arguments and builds a new data source on each
 * createDataSource call.
 */
package com.e_i.presse.repository.content

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.repository.content.`object`.BannerItem
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.BlockListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.DigitekaHeaderItem
import com.e_i.presse.repository.content.`object`.DigitekaItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.KioskPromoItem
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.repository.content.`object`.TaboolaAdItem

/**
 * page stays nullable and is kept as a property because it feeds both the ad targeting and the
 * Libra URL check below.
 */
class HeadlineLayoutDataSource
// Private constructor used by the factory.
private constructor(private val page: FrontPageLayout?,
                    contentRepository: ContentRepository,
                    private val electionConfiguration: ElectionConfiguration?,
                    adSpacing: AdSpacing,
                    isUserAuthenticated: Boolean,
                    shouldRequestEvent: Boolean,
                    shouldAdsBePlaced: Boolean,
                    shouldDfpAdsBePlaced: Boolean,
                    shouldTaboolaAdsBePlaced: Boolean,
                    appExecutors: AppExecutors) : ScreenLayoutDataSourceBase(page, contentRepository,
                                                                             adSpacing, isUserAuthenticated,
                                                                             shouldRequestEvent, shouldAdsBePlaced,
                                                                             shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, appExecutors)
{
    //region ScreenLayoutDataSourceBase implementation

    // Adds an ad to the list.
    override fun addDfpItem(items: MutableList<ItemBase>,
                            adNumber: Int,
                            targeting: DfpTargeting)
    {
        // The helper is given the ad's ordinal adNumber, the MAIN_LIST list type and this front
        // page, which may be null.
        val dfpItem = DfpAdItem(DfpAdLoaderHelper.getAdTargetingForPositionInMainList(adNumber,
                                                                                      ListByBlockType.MAIN_LIST,
                                                                                      page,
                                                                                      targeting))
        // The ad is appended at the current end of items, right after whatever the caller has
        // already placed.
        items += dfpItem
    }

    // For block 0 on the first page nothing is added, while block 0 on any later page still gets
    // its header and links.
    override fun addHeaderItem(items: MutableList<ItemBase>,
                               blockLayout: KeywordBlockLayout,
                               links: MutableList<ListLink>,
                               isFirstPage: Boolean,
                               blockIndex: Int)
    {
        // Skip the header for featured block,
        // we won't display header or link.
        if (!(isFirstPage && blockIndex == 0))
        {
            // The header goes in first so that the link list, when present, sits directly beneath
            // it.
            items += BlockHeaderItem(blockLayout, blockLayout.blockType)

            // Add a link list item if the list exists.
            if (links.isNotEmpty())
                items += BlockListLinkHeaderItem(links, blockLayout.blockType,
                                                 BlockListLinkHeaderItem.getTrackingDetail(blockIndex, blockLayout))
        }
    }

    // Index 11 counts every item already in the list, including ads and headers, not only content
    // items.
    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean)
    {
        if (isFirstPage)
        {
            // A list of exactly 11 items gets no promo; with 12 or more, the promo becomes the
            // twelfth entry and shifts the rest down by one.
            if (ApplicationData.isKioskFeatureActivated() && (items.size > 11))
                items.add(11, KioskPromoItem())  // Display Kiosk promo after 11 items.
        }
    }

    // Once the inherited flag has been cleared, later blocks skip the auto-redac module. Then, for
    // the block at index 2 only, the optional Libra item and Digiteka pair are added in that
    // order.
    override fun addSpecificItems(items: MutableList<ItemBase>,
                                  block: KeywordBlock,
                                  blockLayout: KeywordBlockLayout,
                                  blocsAutoRedac: List<BlocAutoRedacContent>?,
                                  isFirstPage: Boolean,
                                  blockIndex: Int)
    {
        if (shouldGenericModuleBePlaced && !blocsAutoRedac.isNullOrEmpty())
        {
            items += BlocAutoRedacItem(blocsAutoRedac)
            shouldGenericModuleBePlaced = false  // We only need to display it once.
        }

        // Only blockIndex is tested here, not isFirstPage.
        if (blockIndex == 2)
        {
            // Libra
            if (page != null)
            {
                // Both the app-wide switch and the page URL must allow Libra; a null page skips
                // this branch entirely.
                if (ApplicationData.shouldLibraBeDisplayed() &&
                    LibraMemoriaHelper.shouldLibraBePlaced(page.url))
                {
                    val editionPageUrl = LibraMemoriaHelper.getEditionBaseUrl(page.url)

                    // A null or empty edition URL drops the Libra item silently, and the Digiteka
                    // items can still follow.
                    if (!editionPageUrl.isNullOrEmpty())
                        items += LibraMemoriaItem(editionPageUrl)
                }
            }

            // The Digiteka pair does not depend on page, so it is still added when page is null.
            if (ApplicationData.shouldDigitekaSmartPlayerBeDisplayed())
            {
                // Add the player header and the player itself.
                items += DigitekaHeaderItem()
                items += DigitekaItem(blockLayout)
            }
        }
    }

    override fun addTaboolaItem(items: MutableList<ItemBase>, adNumber: Int)
    {
        items.add(TaboolaAdItem(adNumber, true))
    }

    // Content items are appended in block order; for block 0 on the first page, an election banner
    // may then be placed among them when the configuration enables the widget.
    override fun processDefaultBlock(items: MutableList<ItemBase>,
                                     block: KeywordBlock,
                                     isFirstPage: Boolean,
                                     blockIndex: Int)
    {
        block.contents?.forEach { content -> items.add(ContentItem(content)) }

        // Add the election widget if applicable.
        if (electionConfiguration != null && electionConfiguration.shouldWidgetBeDisplayed() && isFirstPage && (blockIndex == 0))
        {
            // When the block has no contents, the banner is simply appended after whatever items
            // precede it.
            val bannerItem = BannerItem(electionConfiguration)

            // insertionIndex is an index into the whole items list, derived from the block's own
            // content count: 8 contents give 4, 3 contents give 2, and 1 content gives 0, which
            // puts the banner before everything already in items.
            if (!block.contents.isNullOrEmpty())
            {
                // Add it at the #5 position, or before the last content if we have 5 or less.
                val insertionIndex = if (block.contents.size > 5)
                    4
                else
                    block.contents.size - 1

                items.add(insertionIndex, bannerItem)
            }
            else
                items += bannerItem
        }
    }

    override fun processGalleryBlock(items: MutableList<ItemBase>,
                                     block: KeywordBlock)
    {
        // The whole contents list, possibly null, goes into a single gallery item rather than one
        // item per content.
        items.add(MediaGalleryItem(block.contents))
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>,
                                      block: KeywordBlock)
    {
        // As with the gallery, the whole contents list becomes one magazine item.
        items.add(MagazineItem(block.contents))
    }
    //endregion ScreenLayoutDataSourceBase implementation

    //region Factory

    // Factory passing the arguments to the data source.
    class Factory(private val page: FrontPageLayout?,
                  private val contentRepository: ContentRepository,
                  private val electionConfiguration: ElectionConfiguration?,
                  private val adSpacing: AdSpacing,
                  isUserAuthenticated: Boolean,
                  private val shouldRequestEvent: Boolean,
                  private val shouldAdsBePlaced: Boolean,
                  private val shouldDfpAdsBePlaced: Boolean,
                  private val shouldTaboolaAdsBePlaced: Boolean,
                  appExecutors: AppExecutors) : ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, appExecutors)
    {
        /**
         * Each call builds a new data source from the stored arguments; isUserAuthenticated and
         * appExecutors are read from the base factory, which received them in the constructor.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList>
        {
            return HeadlineLayoutDataSource(page,
                                            contentRepository,
                                            electionConfiguration,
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
