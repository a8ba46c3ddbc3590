/*
 * Pages through a screen layout block by block for an item-keyed paged list. getPage picks the
 * keyword blocks after the last key until their declared item counts reach the page size, then
 * asks ContentRepository for their contents. convertSpecificData flattens the returned blocks into
 * display items through subclass hooks and inserts ads between them. Each block ends with a
 * BlockFooterItem whose layout is the key for the next page, and hasMorePagesToLoad stops once
 * that key is the last block. The block index, ad counters and ad position are fields, so they
 * carry on from one loaded page to the next in load order.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.DfpTargeting;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.ListLink;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.DigitekaHeaderItem;
import com.e_i.presse.repository.content.object.DigitekaItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.utils.ContentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PagedList ITEM_KEYED DataSource to iterate into screen content.
 */
public abstract class ScreenLayoutDataSourceBase extends ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList>
{
    /**
     * Passed to the repository with every page request; it is protected so subclasses can change
     * it before a page is loaded.
     */
    protected boolean shouldGenericModuleBePlaced = true;

    private final ScreenLayout page;
    private final boolean shouldRequestEvent;

    /**
     * Running index of processed blocks across all pages, handed to the subclass hooks; it is
     * never reset here.
     */
    private int indexOfBlock = 0;
    /**
     * Position checked by AdSpacing. It starts at 1 and advances per ad slot and per inserted ad,
     * across pages.
     */
    private int globalIndex = 1;
    /**
     * Count of Taboola ads inserted so far, passed to addTaboolaItem as the ad number.
     */
    private int taboolaAdNumber = 0;

    private final boolean shouldAdsBePlaced;
    private final boolean shouldTaboolaAdsBePlaced;

    /**
     * Count of DFP ads inserted so far, passed to addDfpItem as the ad number.
     */
    private int dfpAdNumber = 0;
    private final boolean shouldDfpAdsBePlaced;

    /**
     * Updated only on refresh pages, from the analytics data the loaded block list carries.
     */
    private final MutableLiveData<AnalyticsDimensions> analyticsDimensions;
    private final MutableLiveData<PianoAnalyticProperties> pianoAnalyticProperties;

    private final AdSpacing adSpacing;

    private final ContentRepository repository;

    //region Constructors and initialization method

    public ScreenLayoutDataSourceBase(ScreenLayout page, ContentRepository repository, AdSpacing adSpacing,
                                      boolean isUserAuthenticated, boolean shouldRequestEvent, boolean shouldAdsBePlaced,
                                      boolean shouldDfpAdsBePlaced, boolean shouldTaboolaAdsBePlaced, AppExecutors appExecutors)
    {
        super(isUserAuthenticated, appExecutors);

        this.page = page;
        this.shouldRequestEvent = shouldRequestEvent;
        this.shouldAdsBePlaced = shouldAdsBePlaced;
        this.adSpacing = adSpacing;
        this.repository = repository;

        this.shouldDfpAdsBePlaced = shouldDfpAdsBePlaced;
        this.shouldTaboolaAdsBePlaced = shouldTaboolaAdsBePlaced;

        this.analyticsDimensions = new MutableLiveData<>();
        this.pianoAnalyticProperties = new MediatorLiveData<>();
    }

    //endregion

    //region Private methods

    /**
     * Get the layout from the local list provided by the page.
     *
     * @param layout KeywordBlockLayout
     * @return KeywordBlockLayout
     */
    private KeywordBlockLayout getLayoutFromLocal(KeywordBlockLayout layout)
    {
        KeywordBlockLayout  result = null;

        for (BlockLayoutBase blockLayout : page.getBlocks())
        {
            if ((blockLayout instanceof KeywordBlockLayout) && (blockLayout.equals(layout)))
            {
                result = (KeywordBlockLayout) blockLayout;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the list of BlockLayout to be requested according to the requested number of items
     *
     * @param requestedItemsCount int
     * @param keywordBlockLayout KeywordBlockLayout
     * @return List<BlockLayoutBase>
     */
    private List<KeywordBlockLayout> processBlocksToBeRequested(int requestedItemsCount, KeywordBlockLayout keywordBlockLayout)
    {
        // Walks the keyword blocks after the last key and collects them while the summed item
        // count is still below the requested count, so the last block can overshoot. With 10
        // requested and blocks of 4, 4 and 4 items after the key, the sums before each add are 0,
        // 4 and 8, so all three are taken and 12 items are requested.
        List<KeywordBlockLayout> blocksToBeRequested = new ArrayList<>();
        int totalNumberOfItems = 0;
        int retrievedNumberOfItems;
        // Counts only keyword blocks and is separate from the field of the same name.
        int indexOfBlock = 0;
        // A null key gives -1, so collection starts at the first keyword block; otherwise the
        // key's position in the full block list is used.
        int numberOfRetrievedBlocks = keywordBlockLayout != null ? page.getBlocks().indexOf(keywordBlockLayout) : -1;

        if ((page != null) && (!page.getBlocks().isEmpty()))
        {
            retrievedNumberOfItems = 0;

            for (BlockLayoutBase layout : page.getBlocks())
            {
                if (layout instanceof KeywordBlockLayout)
                {
                    if (indexOfBlock > numberOfRetrievedBlocks)
                    {
                        if (retrievedNumberOfItems >= requestedItemsCount)
                        {
                            // We have extracted the maximum of items, stop here
                            break;
                        }
                        else
                        {
                            blocksToBeRequested.add((KeywordBlockLayout) layout);
                            retrievedNumberOfItems += ((KeywordBlockLayout) layout).getNumberOfItems();
                        }
                    }

                    indexOfBlock++;
                    // Sums the items of every keyword block visited, including those before the
                    // key, up to where the loop stops.
                    totalNumberOfItems += ((KeywordBlockLayout) layout).getNumberOfItems();
                }
            }
        }

        if ((page != null) && (!blocksToBeRequested.isEmpty()))
        {
            // Runs only when a block was added, which needs a positive requested count, so the
            // divisor is never zero. With 12 items counted and 10 requested, the scroll level is
            // 1.
            AnalyticsHelper.ContentList.tagScrollLevel(page, (totalNumberOfItems / requestedItemsCount));
        }

        return blocksToBeRequested;
    }

    /**
     * Post process extracted blocks in order to add ads.
     *
     * @param extractedBlocks List<KeywordBlock>
     * @return List<ItemBase>
     */
    private List<ItemBase> processExtractedBlocks(List<KeywordBlock> extractedBlocks,
                                                  boolean isFirstPage,
                                                  DfpTargeting targeting,
                                                  List<BlocAutoRedacContent> blocsAutoRedac)
    {
        // Builds, per block, a header, the type-specific items, a footer and the subclass's extra
        // items, then adds ads and finally the post-ad items.
        List<ItemBase> itemsFromPage = new ArrayList<>();
        boolean allowAds = true;

        for (KeywordBlock block : extractedBlocks)
        {
            // Only the first block of the first page decides whether ads are allowed for the whole
            // page, based on the section of its relative URL.
            if ((isFirstPage) && (extractedBlocks.indexOf(block)== 0))
            {
                String section = ContentUtils.getSectionFromRelativeUrl(block.getBlockLayout().getRelativeUrl());
                allowAds = !ContentUtils.isBrandContentEventOrExpertStatement(section);
            }
            addHeaderItem(itemsFromPage, block.getBlockLayout(), block.getLinks(), isFirstPage, indexOfBlock);

            switch (block.getBlockLayout().getBlockType())
            {
                case GALLERY:
                    processGalleryBlock(itemsFromPage, block);
                    break;
                case MAGAZINE:
                    processMagazineBlock(itemsFromPage, block);
                    break;
                default:
                    processDefaultBlock(itemsFromPage, block, isFirstPage, this.indexOfBlock);
                    break;
            }

            // The footer carries the block layout, which getKeyFromValue returns as the key for
            // the next page, so each block must end with one.
            itemsFromPage.add(new BlockFooterItem(block.getBlockLayout(), block.getBlockLayout().getBlockType()));
            addSpecificItems(itemsFromPage, block, block.getBlockLayout(), blocsAutoRedac, isFirstPage, indexOfBlock);
            // The field is incremented, not a local, so block indexes keep counting on the next
            // page.
            indexOfBlock++;
        }

        // Ads are inserted only once the whole page's item list exists, so spacing is measured
        // over all its blocks at once.
        if (shouldAdsBePlaced && allowAds && (adSpacing != null))
        {
            // We have to add ads after the creation of the list, for it to be done on the "main" list
            itemsFromPage = addAdsToContents(itemsFromPage, targeting);
        }

        // Items added here come after ad insertion and take no part in ad spacing.
        addPostAdCalculationItems(itemsFromPage, isFirstPage);

        return itemsFromPage;
    }

    /**
     * Manage taxonomy dfp to display contents and ads on page
     *
     * @param listItems         List<ItemBase>
     * @param dfpTargeting  DfpTargeting
     * @return List<ItemBase>
     */
    private List<ItemBase> addAdsToContents(List<ItemBase> listItems, DfpTargeting dfpTargeting)
    {
        List<ItemBase> itemsWithAds = new ArrayList<>();

        // True when the current position is one where ads may be inserted
        boolean isAdSlot;

        for (int i = 0; i < listItems.size(); i++)
        {
            isAdSlot = false;

            // A slot is any item other than the first or last that is not a footer and whose
            // previous item is not a block header, list link header, Digiteka header or Digiteka
            // item. So ads never split a header from its first item and never fall just before a
            // footer.
            if ((adSpacing != null) && (i > 0) && (i < (listItems.size() - 1)) &&
                    (!((listItems.get(i - 1) instanceof BlockHeaderItem) || (listItems.get(i - 1) instanceof ListLinkHeaderItem) || (listItems.get(i) instanceof BlockFooterItem) || (listItems.get(i - 1) instanceof DigitekaHeaderItem) || (listItems.get(i - 1) instanceof DigitekaItem))))
            {
                // Ads are appended before the current item, and each inserted ad advances
                // globalIndex, so the DFP and Taboola checks see different positions.
                if (shouldDfpAdsBePlaced && adSpacing.mustInsertDfpAd(globalIndex))
                {
                    // The ad must be inserted before the header of the article !
                    addDfpItem(itemsWithAds, dfpAdNumber, dfpTargeting);
                    dfpAdNumber++;
                    globalIndex++;
                }

                // Taboola also needs the application-wide switch besides this source's own flag.
                if (ApplicationData.isTaboolaEnabled() && (shouldTaboolaAdsBePlaced && adSpacing.mustInsertTaboolAd(globalIndex)))
                {
                    // The ad must be inserted before the header of the article !
                    addTaboolaItem(itemsWithAds, taboolaAdNumber);
                    taboolaAdNumber++;
                    globalIndex++;
                }

                isAdSlot = true;
            }

            itemsWithAds.add(listItems.get(i));
            // globalIndex counts slots plus the first item, not every item. For Header, A, B,
            // Footer: the header at index 0 advances it, A follows a header and is skipped, B is a
            // slot and advances it, and the footer is last, so the index grows by 2.
            if (isAdSlot || (i == 0))
            {
                globalIndex++;
            }
        }

        return itemsWithAds;
    }

    //endregion

    //region ItemKeyedDataSourceBase management

    /**
     * Transform the retrieved KeywordBlockList into a List<ItemBase> to be displayed.
     *
     * @param data KeywordBlockList
     * @return List<ItemBase>
     */
    @Override
    public List<ItemBase> convertSpecificData(@NonNull KeywordBlockList data, boolean refresh)
    {
        // refresh marks the first page. Analytics values are posted only then, and the same flag
        // is passed on as isFirstPage.
        if (refresh)
        {
            analyticsDimensions.postValue(data.getAnalyticsDimensions());
            pianoAnalyticProperties.postValue(data.getPianoAnalyticProperties());

            if (shouldRequestEvent && (data.getEvent() != null) && (data.size() > 0))
            {
                KeywordBlock keywordBlock = data.get(0);
                if (keywordBlock != null)
                {
                    if (keywordBlock.getContents() != null)
                    {
                        // The event is inserted at the front of the first block's own content
                        // list, so it is processed like any other content of that block.
                        keywordBlock.getContents().add(0, data.getEvent());
                    }
                }
            }

        }

        return processExtractedBlocks(data, refresh, data.getTargeting(), data.getBlocsAutoRedac());
    }

    /**
     * Before requesting the content list, we play with the layout of the page
     * That contains the suggested subList of blocks in an interleaved context.
     *
     * Before requesting, the lastKey is passed (params.key) and we have to
     * Get the next X items in a global way.
     *
     * @param lastKey KeywordBlockLayout
     * @param pageSize int
     * @return LiveData<ResourceBase<KeywordBlockList>>
     */
    @Override
    public LiveData<ResourceBase<KeywordBlockList>> getPage(KeywordBlockLayout lastKey, int pageSize)
    {
        // pageSize is the paged list's requested item count; the chosen blocks may hold more items
        // than that.
        List<KeywordBlockLayout> blocksToBeRequested = processBlocksToBeRequested(pageSize, lastKey);

        // Do the getContents request via WS
        return repository.getContentsByBlock(shouldRequestEvent, blocksToBeRequested, page, shouldGenericModuleBePlaced);
    }

    /**
     * Returns the key for the item.
     *
     * @param item T
     * @return KeywordBlockLayout
     */
    @Override
    public KeywordBlockLayout getKeyFromValue(ItemBase item)
    {
        // Only footers and Digiteka items yield a key; any other item gives null.
        KeywordBlockLayout result = null;

        if (item instanceof BlockFooterItem)
        {
            result = (((BlockFooterItem) item).blockLayout);
        }
        else if (item instanceof DigitekaItem)
        {
            result = (((DigitekaItem) item).blockLayout);
        }

        return result;
    }

    @Override
    public boolean hasMorePagesToLoad(KeywordBlockLayout lastKey)
    {
        // A null key means no more pages. A key absent from the block list gives index -1, which
        // still counts as more pages when the layout has at least one block. The check spans all
        // blocks, keyword or not.
        boolean result = false;

        if (lastKey != null)
        {
            int currentIndex = page.getBlocks().indexOf(lastKey);
            int numberOfBlocks = page.getBlocks().size();

            if (currentIndex < (numberOfBlocks - 1))
            {
                result = true;
            }
        }

        return result;
    }

    //endregion

    //region Getters

    public LiveData<AnalyticsDimensions> getDimensions()
    {
        return analyticsDimensions;
    }

    public LiveData<PianoAnalyticProperties> getPianoAnalyticProperties()
    {
        return pianoAnalyticProperties;
    }

    //endregion

    //region Abstract sub-methods

    public abstract void addHeaderItem(List<ItemBase> listItem, KeywordBlockLayout block, List<ListLink> links, boolean isFirstPage, int indexOfBlock);
    /**
     * Called after each block's footer, with the running block index.
     */
    public abstract void addSpecificItems(List<ItemBase> listToupdate, KeywordBlock fullBlock, KeywordBlockLayout block, List<BlocAutoRedacContent> blocsAutoRedac, boolean isFirtsPage, int indexOfBlock);

    public abstract void processGalleryBlock(List<ItemBase> listItem, KeywordBlock fullBlock);
    public abstract void processMagazineBlock(List<ItemBase> listItem, KeywordBlock fullBlock);
    public abstract void processDefaultBlock(List<ItemBase> listItem, KeywordBlock fullBlock, boolean isFirstPage, int indexOfBlock);

    /**
     * Called once per page, after any ads are placed.
     */
    public abstract void addPostAdCalculationItems(List<ItemBase> listItem, boolean isFirstPage);

    /**
     * Each of these hooks appends one ad item; adnumber is how many ads of that kind this source
     * has inserted so far.
     */
    public abstract void addDfpItem(List<ItemBase> listItem, int adnumber, DfpTargeting targeting);
    public abstract void addTaboolaItem(List<ItemBase> listItem, int adnumber);

    //endregion

    //region Nested types

    /**
     * Generic Factory class to pass the parameters.
     */
    public static abstract class Factory extends ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>
    {
        /**
         * Forwards the authentication flag and executors to the base factory.
         */
        public Factory(boolean isUserAuthenticated, AppExecutors appExecutors)
        {
            super(isUserAuthenticated, appExecutors);
        }
    }

    //endregion
}
