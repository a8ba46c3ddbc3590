/*
 * Turns the blocks of a themed screen layout into one flat list of display items by filling the
 * hooks of ScreenLayoutDataSourceBase. Each hook appends to the mutable list it is given, so the
 * order of the calls sets the order of the rows. Each block can add a header, a row of links, its
 * content items and any ad items. The first block of the first page can also add a Libra Memoria
 * entry, and an auto-redac module is added once. The nested Factory keeps the settings and builds
 * a fresh data source on each request.
 */
package com.e_i.presse.repository.content

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.BlockListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.repository.content.`object`.TaboolaAdItem

class ThemedScreenLayoutDataSource private constructor(
    private val page: ThemedScreenLayout,
    contentRepository: ContentRepository, adSpacing: AdSpacing,
    isUserAuthenticated: Boolean, shouldAdsBePlaced: Boolean,
    shouldDfpAdsBePlaced: Boolean, shouldTaboolaAdsBePlaced: Boolean,
    appExecutors: AppExecutors
) : ScreenLayoutDataSourceBase(
    page, contentRepository, adSpacing,
    isUserAuthenticated, false, shouldAdsBePlaced, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced,
    appExecutors
) {
    /**
     * The ad is targeted for its position adNumber in the main list of this page, combined with
     * the given targeting.
     */
    override fun addDfpItem(items: MutableList<ItemBase>, adNumber: Int, targeting: DfpTargeting) {
        items.add(
            DfpAdItem(
                DfpAdLoaderHelper.getAdTargetingForPositionInMainList(
                    adNumber,
                    ListByBlockType.MAIN_LIST,
                    page,
                    targeting
                )
            )
        )
    }

    override fun addHeaderItem(
        items: MutableList<ItemBase>,
        blockLayout: KeywordBlockLayout,
        links: List<ListLink>,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        // The very first block of the first page gets no header (isFirstPage true, blockIndex 0);
        // every other block, on any page, gets one.
        if (!isFirstPage || blockIndex != 0) {
            items.add(BlockHeaderItem(blockLayout, blockLayout.blockType))
        }

        if (links.isNotEmpty()) {
            // The tracking detail is "1" for the first block of the first page; otherwise it comes
            // from getTrackingDetail, e.g. blockIndex 2 with title "Sport" gives "3 :: Sport".
            items.add(
                BlockListLinkHeaderItem(
                    links,
                    blockLayout.blockType,
                    if (isFirstPage && blockIndex == 0)
                        "1"
                    else
                        BlockListLinkHeaderItem.getTrackingDetail(blockIndex, blockLayout)
                )
            )
        }
    }

    override fun addSpecificItems(
        items: MutableList<ItemBase>,
        block: KeywordBlock,
        blockLayout: KeywordBlockLayout,
        blocsAutoRedac: List<BlocAutoRedacContent>?,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        // shouldGenericModuleBePlaced is inherited state; clearing it after the first non-empty
        // list keeps later blocks handled by this instance from adding the module again, unless
        // something sets it back.
        if (shouldGenericModuleBePlaced && !blocsAutoRedac.isNullOrEmpty()) {
            items.add(BlocAutoRedacItem(blocsAutoRedac))
            shouldGenericModuleBePlaced = false
        }

        // Needs all four conditions: first block, first page, the app-wide switch and a URL check
        // on this page.
        if (isFirstPage && blockIndex == 0 && ApplicationData.shouldLibraBeDisplayed() && LibraMemoriaHelper.shouldLibraBePlaced(
                page.url
            )
        ) {
            // A null or empty base URL adds nothing.
            LibraMemoriaHelper.getEditionBaseUrl(page.url)
                ?.let { if (it.isNotEmpty()) items.add(LibraMemoriaItem(it)) }
        }
    }

    /**
     * The second argument is always true here, so every Taboola item from this source reports
     * itself as a home page widget.
     */
    override fun addTaboolaItem(items: MutableList<ItemBase>, adNumber: Int) {
        items.add(
            TaboolaAdItem(adNumber, true)
        )
    }

    override fun processDefaultBlock(
        items: MutableList<ItemBase>,
        block: KeywordBlock,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        // A block with null contents adds no rows; otherwise there is one ContentItem per content,
        // in order.
        block.contents?.forEach { items.add(ContentItem(it)) }
    }

    /**
     * The whole block becomes a single gallery row, not one row per content.
     */
    override fun processGalleryBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        items.add(MediaGalleryItem(block.contents))
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        items.add(MagazineItem(block.contents))
    }

    /**
     * This layout adds nothing after the ads are placed.
     */
    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean) {}

    /**
     * The authentication flag and executors go to the base Factory and are read back from it in
     * createDataSource.
     */
    class Factory(
        private val page: ThemedScreenLayout,
        private val contentRepository: ContentRepository,
        private val adSpacing: AdSpacing,
        isUserAuthenticated: Boolean,
        private val shouldAdsBePlaced: Boolean,
        private val shouldDfpAdsBePlaced: Boolean,
        private val shouldTaboolaAdsBePlaced: Boolean,
        appExecutors: AppExecutors
    ) : ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, appExecutors) {
        /**
         * Returns a new data source on every call, so paging state is never shared between
         * instances.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList> =
            ThemedScreenLayoutDataSource(
                page,
                contentRepository,
                adSpacing,
                isUserAuthenticated,
                shouldAdsBePlaced,
                shouldDfpAdsBePlaced,
                shouldTaboolaAdsBePlaced,
                appExecutors
            )
    }
}
