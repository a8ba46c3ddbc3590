/*
 * Turns the keyword blocks of the election portal layout into list items by overriding hooks of
 * ScreenLayoutDataSourceBase. Default, gallery and magazine blocks all go through addContentItems,
 * so they differ only in the display model that getContentModel picks from block type and
 * position. Candidate contents always use model C. On the first page the menu item is put first
 * and the first block gets no header. Auto-redac blocks are inserted once, guarded by the shared
 * shouldGenericModuleBePlaced flag. The constructor is private, so data sources are only made
 * through Factory.
 */
package com.e_i.presse.repository.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.businessmodel.editorial.layout.ElectionPortalLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ElectionContentItem
import com.e_i.presse.repository.content.`object`.ElectionContentModel
import com.e_i.presse.repository.content.`object`.ElectionContentType
import com.e_i.presse.repository.content.`object`.ElectionPortalMenuItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.TaboolaAdItem
import com.e_i.presse.utils.ElectionUtils

/**
 * Liste paginée des blocs du portail élections
 */
class ElectionPortalLayoutDataSource private constructor(
    private val page: ElectionPortalLayout,
    contentRepository: ContentRepository,
    private val electionPortalConfiguration: ElectionPortalConfiguration,
    adSpacing: AdSpacing,
    isUserAuthenticated: Boolean,
    appExecutors: AppExecutors
) : ScreenLayoutDataSourceBase(
    page,
    contentRepository,
    adSpacing,
    isUserAuthenticated,
    false, // pas de BIG_PICTURES sur le portail
    false,
    false,
    false,
    appExecutors
) {

    /**
     * A block with null contents adds nothing. The position passed to getContentModel comes from
     * indexOf, so a repeated content gets the index of its first equal entry.
     */
    private fun addContentItems(target: MutableList<ItemBase>, keywordBlock: KeywordBlock) {
        keywordBlock.contents?.let {
            for (content in it) {
                // The election type is worked out from the content's main keyword, its keywords
                // and its type, checked against the configured candidate keyword URL.
                val contentType = ElectionUtils.getContentType(
                    content.mainKeyword,
                    content.keywords,
                    content.type,
                    electionPortalConfiguration.candidatesKeywordRelativeUrl
                )
                target.add(
                    ElectionContentItem(
                        if (contentType == ElectionContentType.CANDIDATE)
                            ElectionContentModel.C
                        else
                            getContentModel(it.indexOf(content), keywordBlock.blockLayout.blockType),
                        contentType,
                        content
                    )
                )
            }
        }
    }

    /**
     * Example for a default block of five contents: indexes 0 to 4 give A, B, B, C, C. In a
     * timeline block every content gets D, and in a magazine block every content gets C.
     */
    private fun getContentModel(index: Int, blockType: BlockType): ElectionContentModel {
        return when (blockType) {

            BlockType.ELECTION_TIMELINE -> ElectionContentModel.D

            BlockType.MAGAZINE -> ElectionContentModel.C

            else -> {
                when {
                    index == 0 -> ElectionContentModel.A
                    index == 1 || index == 2 -> ElectionContentModel.B
                    else -> ElectionContentModel.C
                }
            }
        }
    }

    /**
     * The ad targeting is computed for slot adNumber in the main list, using this portal's layout
     * and the given targeting.
     */
    override fun addDfpItem(items: MutableList<ItemBase>, adNumber: Int, targeting: DfpTargeting) {
        items.add(
            DfpAdItem(
                DfpAdLoaderHelper.getAdTargetingForPositionInMainList(
                    adNumber,
                    ListByBlockType.MAIN_LIST,
                    this@ElectionPortalLayoutDataSource.page,
                    targeting
                )
            )
        )
    }

    /**
     * Example: on the first page, block 0 gets no header and block 1 does; on any later page,
     * block 0 also gets a header.
     */
    override fun addHeaderItem(
        items: MutableList<ItemBase>,
        blockLayout: KeywordBlockLayout,
        links: List<ListLink>,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        //pas d'en-tête pour le 1er bloc de la 1ère page
        if (!(isFirstPage && (blockIndex == 0))) {
            items.add(BlockHeaderItem(blockLayout, blockLayout.blockType))
        }
    }

    /**
     * Inserting at index 0 puts the menu ahead of every other item on the first page.
     */
    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean) {
        //Uniquement sur la 1ère page de la liste
        if (isFirstPage) {
            items.add(0, ElectionPortalMenuItem())
        }
    }

    /**
     * Example: with five items already in the list, the auto-redac item is inserted at index 3,
     * after the first three items; with three or fewer, it is appended at the end. A null or empty
     * list leaves the flag set, so a later block can still place it.
     */
    override fun addSpecificItems(
        items: MutableList<ItemBase>,
        block: KeywordBlock,
        blockLayout: KeywordBlockLayout,
        blocsAutoRedac: List<BlocAutoRedacContent>?,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        if (shouldGenericModuleBePlaced) {
            blocsAutoRedac?.let {
                if (it.isNotEmpty()) {
                    //on ajoute les blocs redac. après les 3 premiers items, s'il y en a assez
                    if (items.size > 3) {
                        items.add(3, BlocAutoRedacItem(it))
                    } else {
                        items.add(BlocAutoRedacItem(it))
                    }
                    // Clearing the shared flag stops any later block of this data source from
                    // inserting auto-redac content again.
                    shouldGenericModuleBePlaced = false
                }
            }
        }
    }

    override fun addTaboolaItem(items: MutableList<ItemBase>, adNumber: Int) {
        items.add(TaboolaAdItem(adNumber, true))
    }

    override fun processDefaultBlock(
        items: MutableList<ItemBase>,
        block: KeywordBlock,
        isFirstPage: Boolean,
        blockIndex: Int
    ) {
        addContentItems(items, block)
    }

    override fun processGalleryBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        addContentItems(items, block)
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        addContentItems(items, block)
    }

    /**
     * The factory keeps the layout, repository, configuration and spacing so that each data source
     * it builds gets the same inputs.
     */
    class Factory(
        private val page: ElectionPortalLayout,
        private val contentRepository: ContentRepository,
        private val electionPortalConfiguration: ElectionPortalConfiguration,
        private val adSpacing: AdSpacing,
        isUserAuthenticated: Boolean, appExecutors: AppExecutors
    ) :
        ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, appExecutors) {

        /**
         * This is the only place the private constructor is called.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList> =
            ElectionPortalLayoutDataSource(
                page,
                contentRepository,
                electionPortalConfiguration,
                adSpacing,
                isUserAuthenticated,
                appExecutors
            )
    }
}
