/*
 * Turns each fetched page of a ContentLightList into one flat list of ItemBase rows for a paged
 * list, placing DFP and Taboola ad rows, an auto-written bloc and a Libra memoria module between
 * the content rows. convertSpecificData runs once per page and walks the contents in order.
 * globalIndex counts every row emitted so far across all pages, and AdSpacing, the bloc position
 * and the module position are all compared against it. contentItemCount counts only content rows
 * and is used to mark where each page starts. Subclasses supply the page request, the ad targeting
 * URL, whether ads and the module are shown, and how the module row is built.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper;
import com.e_i.presse.repository.content.object.BlocAutoRedacItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.DfpAdItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.TaboolaAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State persists between calls to convertSpecificData on the same instance, so pages must be
 * converted in order for the positions to line up.
 */
public abstract class ContentsBaseDataSource<T extends ContentLightList> extends PageKeyedDataSourceBase<ItemBase, T> {

    private final AdSpacing adSpacing;
    private final boolean shouldDfpAdsBePlaced;
    private final boolean shouldTaboolaAdsBePlaced;
    protected final ContentRepository repository;
    private final MutableLiveData<AnalyticsDimensions> dimensions;
    private final MutableLiveData<PianoAnalyticProperties> pianoAnalyticProperties;
    /**
     * Value of globalIndex at which the auto-written bloc row is placed.
     */
    private final int BLOC_AUTO_REDAC_POSITION = 13;
    /**
     * Counts content rows only, across every page converted since the last invalidate.
     */
    private int contentItemCount = 0;
    /**
     * 1-based index of the next row to emit, counting content, ad, bloc and module rows alike.
     */
    protected int globalIndex = 1;
    /**
     * Ordinal of the next Taboola ad, passed to each TaboolaAdItem.
     */
    private int taboolaAdNumber = 0;
    /**
     * Ordinal of the next DFP ad, passed to the targeting helper.
     */
    private int dfpAdNumber = 0;
    /**
     * Set once the module has been added, so the catch-up branch in convertSpecificData adds it
     * only once.
     */
    private boolean wasLibraModuleAdded = false;

    public ContentsBaseDataSource(boolean isUserAuthenticated,
                                  boolean shouldDfpAdsBePlaced,
                                  boolean shouldTaboolaAdsBePlaced,
                                  AdSpacing adSpacing,
                                  ContentRepository repository,
                                  AppExecutors appExecutors) {
        super(isUserAuthenticated, appExecutors);
        this.shouldDfpAdsBePlaced = shouldDfpAdsBePlaced;
        this.shouldTaboolaAdsBePlaced = shouldTaboolaAdsBePlaced;
        this.adSpacing = adSpacing;
        this.repository = repository;
        this.dimensions = new MutableLiveData<>();
        this.pianoAnalyticProperties = new MutableLiveData<>();
    }

    @Override
    public Integer getMaxPage() {
        return 10;
    }

    @Override
    public void invalidate() {
        // The position counters and the module flag are reset before the base invalidation, so a
        // reloaded source places rows from index 1 again; the two ad ordinals are not reset here.
        contentItemCount = 0;
        globalIndex = 1;
        wasLibraModuleAdded = false;
        super.invalidate();
    }

    @Override
    public List<ItemBase> convertSpecificData(@NonNull T model, boolean isMergedContents) {
        // Analytics values come only from the merged result. postValue lets this run off the main
        // thread.
        if (isMergedContents) {
            dimensions.postValue(model.getAnalyticsDimensions());
            pianoAnalyticProperties.postValue(model.getPianoAnalyticProperties());
        }

        List<ItemBase> resultList = new ArrayList<>();
        // An empty page yields at most the bloc row, with no ads, no module and no counter
        // changes.
        if (model.isEmpty()) {
            if (model.getBlocsAutoRedac() != null && !model.getBlocsAutoRedac().isEmpty()) {
                resultList.add(new BlocAutoRedacItem(model.getBlocsAutoRedac()));
            }
        } else {
            for (int i = 0; i < model.size(); i++) {
                // The ad check runs before each content row against the current globalIndex, and
                // each ad it inserts moves the index on.
                if (adSpacing != null && shouldAdsBeDisplayed()) {
                    checkIfAdShouldBeAddedAndHandlePlacement(model, resultList);
                }

                // The bloc is added only when globalIndex is exactly 13 at this point. If the ad
                // step has just moved it from 13 to 14, no bloc is added on that pass.
                if (BLOC_AUTO_REDAC_POSITION <= globalIndex &&
                        model.getBlocsAutoRedac() != null && !model.getBlocsAutoRedac().isEmpty() && globalIndex == BLOC_AUTO_REDAC_POSITION) {
                    resultList.add(new BlocAutoRedacItem(model.getBlocsAutoRedac()));
                    globalIndex++;
                }

                if (ApplicationData.shouldLibraBeDisplayed() && shouldLibraModuleBeDisplayed()) {
                    // The module goes at its configured position, or at the first row after it if
                    // other rows moved the index past it. For example, with position 8, an ad at 8
                    // moves the index to 9 and the second clause still adds the module there.
                    if (globalIndex == LibraMemoriaHelper.INSTANCE.getMODULE_POSITION_ON_CONTENT_LIST() || (!wasLibraModuleAdded && globalIndex >= LibraMemoriaHelper.INSTANCE.getMODULE_POSITION_ON_CONTENT_LIST())) {
                        addLibraModule(resultList);
                        // The index advances even if addLibraModule added nothing, for example
                        // when the keyword subclass finds no base URL.
                        globalIndex++;
                        wasLibraModuleAdded = true;
                        // Ads are checked again at the index after the module, so an ad slot that
                        // falls right after it is not skipped.
                        if(adSpacing != null && shouldAdsBeDisplayed()){
                            checkIfAdShouldBeAddedAndHandlePlacement(model, resultList);
                        }
                    }
                }

                ContentItem contentItem = getContentItem(model.get(i), i, isMergedContents);
                // With N contents per page, count 0 marks page 1 and count N marks page 2. For
                // example, with N=20, count 40 gives setIsFirstOfPage(3).
                if (contentItemCount % ApplicationData.getNumberOfContentsPerPage() == 0) {
                    contentItem.setIsFirstOfPage((contentItemCount / ApplicationData.getNumberOfContentsPerPage()) +1);
                }
                resultList.add(contentItem);
                contentItemCount++;
                globalIndex++;
            }
        }
        return resultList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONTROL
    ///////////////////////////////////////////////////////////////////////////

    public abstract String getUrlForAdTargeting();

    public abstract void addLibraModule(List<ItemBase> resultList);

    public abstract boolean shouldAdsBeDisplayed();

    public abstract boolean shouldLibraModuleBeDisplayed();

    /**
     * DFP is tested first and then Taboola. Each insertion advances globalIndex, so the Taboola
     * test sees the index after any DFP row. adSpacing must be non-null, which the callers check.
     */
    public void checkIfAdShouldBeAddedAndHandlePlacement(@NonNull T model, List<ItemBase> resultList) {
        if (shouldDfpAdsBePlaced && adSpacing.mustInsertDfpAd(globalIndex)) {
            // The DFP ordinal and the page's own targeting are combined with the subclass URL to
            // build this slot's targeting.
            AdTargeting adTargeting = DfpAdLoaderHelper.getAdTargetingForPositionInList(getUrlForAdTargeting(), dfpAdNumber, model.getTargeting());
            resultList.add(new DfpAdItem(adTargeting));
            dfpAdNumber++;
            globalIndex++;
        }

        if (ApplicationData.isTaboolaEnabled() && shouldTaboolaAdsBePlaced && adSpacing.mustInsertTaboolAd(globalIndex)) {
            resultList.add(new TaboolaAdItem(taboolaAdNumber, false));
            taboolaAdNumber++;
            globalIndex++;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // OUTPUT
    ///////////////////////////////////////////////////////////////////////////

    public ContentItem getContentItem(ContentLight contentLight, int position, boolean isMergedContents) {
        // The default is a plain item. position is the index within the current page, and both
        // extra arguments are there for overrides.
        return new ContentItem(contentLight);
    }

    /**
     * Filled only when a merged page is converted.
     */
    public LiveData<AnalyticsDimensions> getDimensions() {
        return dimensions;
    }

    public LiveData<PianoAnalyticProperties> getPianoAnalyticProperties() {
        return pianoAnalyticProperties;
    }

    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASS
    ///////////////////////////////////////////////////////////////////////////

    public static abstract class Factory<T extends ContentLightList> extends PageKeyedDataSourceBase.Factory<ItemBase, T> {

        /**
         * These fields are read by subclass factories when they build each new data source.
         */
        final boolean shouldDfpAdsBePlaced;
        final boolean shouldTaboolaAdsBePlaced;
        final AdSpacing adSpacing;
        protected final ContentRepository repository;
        protected final AppExecutors appExecutors;

        public Factory(boolean isUserAuthenticated,
                       boolean shouldDfpAdsBePlaced,
                       boolean shouldTaboolaAdsBePlaced,
                       AdSpacing adSpacing,
                       ContentRepository repository,
                       AppExecutors appExecutors) {
            super(isUserAuthenticated, appExecutors);
            this.shouldDfpAdsBePlaced = shouldDfpAdsBePlaced;
            this.shouldTaboolaAdsBePlaced = shouldTaboolaAdsBePlaced;
            this.adSpacing = adSpacing;
            this.repository = repository;
            this.appExecutors = appExecutors;
        }
    }
}
