/*
 * Builds and publishes the ordered list of items shown on a native content detail screen, and
 * rebuilds the whole list whenever the view count, the read-later flag or the subscribe-button
 * flag changes. The constructor wires two asynchronous paths. A server view count flows through
 * viewCountLiveData into displayContent. The global configuration feeds CMP settings and then the
 * current user into isUserConnectedLiveData. Subclasses insert their own items through
 * addSpecificityOfContent and choose where the default ad goes. Each nested item class holds a
 * copy of the fields it shows, and its areContentsTheSame compares two items field by field.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaItem;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the content and every piece of state that feeds the item list, plus analytics helpers for
 * suggestions and related content.
 */
public abstract class NativeContentDetailFragmentViewModel extends ViewModel {
    protected final MediatorLiveData<List<NativeItem>> nativeItemListLiveData;
    protected final ContentRepository contentRepository;
    protected final ReadLaterHelper readLaterHelper;
    protected final SuggestionHelper suggestionHelper;
    /**
     * Receives the count returned after incrementContentViewCount. Only nativeItemListLiveData
     * observes it, so that request is handled only while the item list itself has an active
     * observer.
     */
    private final MediatorLiveData<Integer> viewCountLiveData;
    protected final UserRepository userRepository;
    protected final GlobalConfigurationRepository globalConfigurationRepository;
    protected final UserCapabilitiesHelper userCapabilitiesHelper;
    private final MediatorLiveData<Boolean> readLaterSelectedLiveData;
    private final LiveData<Float> zoomLiveData;
    private final List<ContentLight> contentListForSuggestion;
    /**
     * Protected and not final so subclasses can read it. When it is null, displayContent posts an
     * empty list.
     */
    protected ContentBase content;

    private final MediatorLiveData<Boolean> isUserConnectedLiveData = new MediatorLiveData<>();
    /**
     * Null until the server returns a higher count. Until then, MetadataItem uses the content's
     * own number of views.
     */
    private Integer viewCount;

    /**
     * Both start false and change only through the refreshFloating methods. Each rebuild copies
     * them into the MetadataItem.
     */
    private boolean readLaterSelected;
    private boolean showSubscribeButton;
    /**
     * Recomputed on every displayContent call, so it reflects the last rebuild. It is protected so
     * subclasses can use it.
     */
    protected boolean shouldDfpAdsBeDisplayed;

    private final UserPath userPath;
    /**
     * Lets tagSuggestionShown send its event at most once per view model.
     */
    private boolean suggestedContentDisplayTagged;
    /**
     * Set from the CMP configuration once a successful global configuration arrives. It stays
     * false otherwise.
     */
    protected boolean isRecollectionActivated = false;

    public NativeContentDetailFragmentViewModel(
            ContentRepository contentRepository,
            ZoomRepository zoomRepository,
            ContentBase content,
            List<ContentLight> contentListForSuggestion,
            ReadLaterHelper readLaterHelper,
            UserRepository userRepository,
            GlobalConfigurationRepository globalConfigurationRepository,
            UserCapabilitiesHelper userCapabilitiesHelper,
            SuggestionHelper suggestionHelper,
            UserPath userPath
    ) {
        this.contentRepository = contentRepository;
        this.readLaterHelper = readLaterHelper;
        this.content = content;
        this.contentListForSuggestion = contentListForSuggestion;
        this.userRepository = userRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.suggestionHelper = suggestionHelper;
        this.userPath = userPath;

        viewCountLiveData = new MediatorLiveData<>();
        nativeItemListLiveData = new MediatorLiveData<>();

        readLaterSelectedLiveData = new MediatorLiveData<>();
        // Uses postValue, so observers receive the stored-for-later state after construction, on
        // the main thread.
        refreshReadLaterSelectedLiveData();

        // Builds a first list so something is available before any asynchronous source answers. It
        // calls the abstract addSpecificityOfContent and shouldAdBeDisplayedBeforeStandFirst,
        // which run before the subclass constructor body, so their overrides must not rely on
        // subclass fields set there.
        displayContent();

        zoomLiveData = zoomRepository.getZoom();

        // Stores each new server count and rebuilds the whole list. Null values are skipped, so
        // the earlier count stays.
        nativeItemListLiveData.addSource(viewCountLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null) {
                    viewCount = integer;
                    displayContent();
                }
            }
        });

        LiveData<ResourceBase<GlobalConfiguration>> globalConfig = globalConfigurationRepository.getGlobalConfiguration();
        // Reacts only to a final resource, then removes the source, so later configuration
        // emissions are ignored.
        isUserConnectedLiveData.addSource(globalConfig, base -> {
            if (base != null && base.isFinal()) {
                isUserConnectedLiveData.removeSource(globalConfig);
                // The current user is observed only on success with a CMP configuration. On
                // failure, or when the CMP configuration is missing, isUserConnectedLiveData never
                // receives a value.
                if (base.isSuccess()
                        && base.getData() != null
                        && base.getData().getCmpConfiguration() != null) {
                    isRecollectionActivated = base.getData().getCmpConfiguration().isAlternateSolutionActive();
                    DidomiHelper.setAdPurposeIdList(base.getData().getCmpConfiguration().getPurposes());

                    isUserConnectedLiveData.addSource(userRepository.getCurrentUser(), user -> {
                        // A non-null user posts true and a null user posts false.
                        if (user != null) {
                            isUserConnectedLiveData.postValue(true);
                        } else {
                            isUserConnectedLiveData.postValue(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the helper's LiveData unchanged.
     */
    public LiveData<Boolean> shouldHideSubscriptionButton() {
        return userCapabilitiesHelper.shouldPromoteInAppButton();
    }

    /**
     * displayContent calls this after the stand first and its optional ad, and before the
     * keywords. Implementations append to the given list in place.
     */
    public abstract void addSpecificityOfContent(List<NativeItem> nativeItemList);

    public ContentBase getContent() {
        return content;
    }

    /**
     * Overridable so a subclass can supply its own header. displayContent always places it first.
     */
    public NativeItem getHeaderItem(ContentBase content) {
        return new HeaderItem(content);
    }

    public LiveData<List<NativeItem>> getNativeItemListLiveData() {
        return nativeItemListLiveData;
    }

    /**
     * Each call asks the helper again with the user path, the current content and the candidate
     * list.
     */
    public LiveData<ContentLight> getSuggestedContent() {
        return suggestionHelper.getSuggestion(userPath, content, contentListForSuggestion);
    }

    public LiveData<Float> getZoom() {
        return zoomLiveData;
    }

    /**
     * False when there is no content. Otherwise the answer comes from the read-later storage.
     */
    public boolean isContentInReadLaterList() {
        return getContent() != null && readLaterHelper.contentAlreadyAddedInStorage(getContent());
    }

    public LiveData<Boolean> isUserConnectedLiveData() {
        return isUserConnectedLiveData;
    }

    public MediatorLiveData<Boolean> readLaterSelectedLiveData() {
        return readLaterSelectedLiveData;
    }

    /**
     * Call after the read-later storage changes so observers see the new state.
     */
    public void refreshReadLaterSelectedLiveData() {
        readLaterSelectedLiveData.postValue(isContentInReadLaterList());
    }

    /**
     * Consulted only when the default ad is shown. True puts it before the stand first, false puts
     * it after.
     */
    public abstract boolean shouldAdBeDisplayedBeforeStandFirst();

    /**
     * Returning false in a subclass removes the default AdItem from every list built by
     * displayContent.
     */
    public boolean shouldPositionAdInDefaultSlot() {
        return true;
    }

    /**
     * Does nothing without content.
     */
    public void incrementContentViewCount() {
        if (content != null) {

            LiveData<ResourceBase<String>> liveData = contentRepository.incrementViewCountOfContent(content.getEncodedGsocKey());

            // Each call adds a fresh source and removes it once the resource is final, so each
            // call handles one final answer.
            viewCountLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> stringResource) {
                    if (stringResource != null && stringResource.isFinal()) {
                        viewCountLiveData.removeSource(liveData);
                        // Failures and empty bodies are ignored. An unparsable body leaves the
                        // local count at 0, and the check below drops it.
                        if (stringResource.isSuccess() && !StringUtils.isEmpty(stringResource.getData())) {
                            int viewCount = 0;
                            try {
                                viewCount = Integer.parseInt(stringResource.getData());
                            } catch (NumberFormatException ignore) {
                            }
                            // Posts only a count above the one the content already reports. For
                            // example, with 120 stored views, a body of "121" posts 121 and
                            // triggers a rebuild, while "120", "0" or "abc" post nothing.
                            if (viewCount > 0 && viewCount > content.getNumberOfViews()) {
                                viewCountLiveData.postValue(viewCount);
                            }
                        }
                    }
                }
            });
        }
    }

    public LiveData<Boolean> adPurposesAuthorized() {
        return DidomiHelper.adPurposesAuthorizedLiveData();
    }

    public abstract void tagRelatedContentOpening(ContentLight content);

    /**
     * Stores the flag and rebuilds, so the new MetadataItem carries it.
     */
    public void refreshFloatingReadLaterButton(boolean isReadLaterSelected) {
        readLaterSelected = isReadLaterSelected;
        displayContent();
    }

    /**
     * Stores the flag and rebuilds, so the new MetadataItem shows or hides the subscribe button.
     */
    public void refreshFloatingSubscribeButton(boolean showButton) {
        showSubscribeButton = showButton;
        displayContent();
    }

    /**
     * Sends the item's URL together with whether it is already stored for later. Does nothing for
     * null.
     */
    public void tagClickOnReadLaterButtonOfRelatedContent(ContentLight relatedContent) {
        if (relatedContent != null) {
            AnalyticsHelper.tagClickOnReadLaterInRelatedContent(readLaterHelper.contentAlreadyAddedInStorage(relatedContent), relatedContent.getUrl());
        }
    }

    /**
     * Nothing is sent when there is no user path.
     */
    public void tagSuggestionOpening(@NonNull ContentLight suggestion) {
        if (userPath != null) {
            AnalyticsHelper.Content.tagSuggestionOpening(userPath, suggestion.getUrl());
        }
    }

    public void tagSuggestionShown(ContentLight suggestion) {
        // The flag is set only after an event is actually sent, so calls with a null suggestion or
        // path do not use up the single event.
        if (userPath != null && suggestion != null && !suggestedContentDisplayTagged) {
            AnalyticsHelper.Content.tagSuggestionShown(userPath, suggestion.getUrl());
            suggestedContentDisplayTagged = true;
        }
    }

    /**
     * Rebuilds the full list and posts it. With content, the order is: header, metadata, default
     * ad if placed first, stand first, default ad if placed after, subclass items, keywords,
     * Taboola slots 0 and 1, comments, Taboola slot 2.
     */
    public void displayContent() {
        List<NativeContentDetailFragmentViewModel.NativeItem> nativeItems = new ArrayList<>();
        boolean shouldAdsBeDisplayed = false;
        boolean shouldDefaultAdBeDisplayed = false;

        if (content != null) {
            // When no global configuration is loaded yet, both ad switches count as on.
            boolean areTaboolaAdsEnabled = globalConfigurationRepository.getGlobalConfigurationValue() == null
                    || globalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();

            boolean areNativeGamAdsEnabled = globalConfigurationRepository.getGlobalConfigurationValue() == null
                    || globalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn();

            shouldAdsBeDisplayed = content.getShouldAdsBeDisplayed();
            // Also requires Google ads authorisation from the session data. The result is kept in
            // the field for subclasses.
            shouldDfpAdsBeDisplayed = userCapabilitiesHelper.shouldAdsBeDisplayed()
                    && SessionData.getUserAuthorisation() != null
                    && SessionData.getUserAuthorisation().isGoogleAdsAuthorised();
            // The default ad needs all four conditions. For example, content that allows ads,
            // shown to a user without Google ads authorisation, gets no AdItem.
            shouldDefaultAdBeDisplayed = areNativeGamAdsEnabled && shouldAdsBeDisplayed && shouldDfpAdsBeDisplayed && shouldPositionAdInDefaultSlot();

            nativeItems.add(getHeaderItem(content));

            // Prefers the server count over the content's stored number.
            nativeItems.add(new NativeContentDetailFragmentViewModel.MetadataItem(content, viewCount != null ? viewCount : content.getNumberOfViews(), showSubscribeButton, readLaterSelected));

            //ad before the stand first
            if (shouldDefaultAdBeDisplayed && shouldAdBeDisplayedBeforeStandFirst()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.AdItem(AdHelper.getTargetingForFirstAdOfContent(content)));
            }

            nativeItems.add(new NativeContentDetailFragmentViewModel.StandFirstItem(content));

            //ad after the stand first
            if (shouldDefaultAdBeDisplayed && !shouldAdBeDisplayedBeforeStandFirst()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.AdItem(AdHelper.getTargetingForFirstAdOfContent(content)));
            }

            // Subclass items land after the stand first and any ad that follows it, and before the
            // keywords.
            addSpecificityOfContent(nativeItems);

            // A keyword item is added only for a non-empty keyword list.
            if (content.getKeywords() != null && !content.getKeywords().isEmpty()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.KeywordItem(content.getKeywords()));

            }

            // The three Taboola slots share one condition, so either all of indices 0, 1 and 2 are
            // added or none are.
            if (areTaboolaAdsEnabled && shouldAdsBeDisplayed && TaboolaHelper.INSTANCE.isReady()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.TaboolaAdItem(0));
            }

            if (areTaboolaAdsEnabled && shouldAdsBeDisplayed && TaboolaHelper.INSTANCE.isReady()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.TaboolaAdItem(1));
            }

            // Shown when the feature is on and comments are either open or already present. For
            // example, closed comments with two existing entries still add the item.
            if (ApplicationData.isCommentFeatureActivated() && (content.getAreCommentsAllowed() || (content.getComments() != null && !content.getComments().isEmpty()))) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.CommentItem(content));
            }

            if (areTaboolaAdsEnabled && shouldAdsBeDisplayed && TaboolaHelper.INSTANCE.isReady()) {
                nativeItems.add(new NativeContentDetailFragmentViewModel.TaboolaAdItem(2));
            }
        }

        // postValue allows calls from any thread. If several posts happen before delivery, only
        // the last list reaches observers.
        nativeItemListLiveData.postValue(nativeItems);
    }

    /**
     * Base of every list item. The base areContentsTheSame returns false, so items of different
     * types, or types without an override, always count as changed.
     */
    public static class NativeItem {
        public boolean areContentsTheSame(NativeItem newItem) {
            return false;
        }
    }

    public static class KeywordItem extends NativeItem {
        public final List<Keyword> keywordList;

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof KeywordItem) {
                KeywordItem otherKeywordItem = (KeywordItem) newItem;
                // Keywords are compared position by position, so the same keywords in another
                // order count as different.
                if (keywordList.size() == otherKeywordItem.keywordList.size()) {
                    for (int i = 0; i < keywordList.size(); i++) {
                        Keyword originalKeyword = keywordList.get(i);
                        Keyword newKeyword = otherKeywordItem.keywordList.get(i);
                        if (!originalKeyword.getName().equals(newKeyword.getName())
                                || !originalKeyword.getRelativeUrl().equals(newKeyword.getRelativeUrl())
                                || !originalKeyword.getSection().equals(newKeyword.getSection())) {
                            return false;
                        }
                    }
                } else return false;
                return true;
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        private KeywordItem(List<Keyword> keywordList) {
            this.keywordList = keywordList;
        }
    }

    public static class HeaderItem extends NativeItem {
        public final List<Image> images;
        public final String headline;
        public final String title;
        public final boolean isRestricted;

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof HeaderItem) {
                HeaderItem otherHeaderItem = (HeaderItem) newItem;
                // Images are compared in order by URL and caption, then the headline, title and
                // restricted flag must also match.
                if (images.size() == otherHeaderItem.images.size()) {
                    for (int i = 0; i < images.size(); i++) {
                        Image originalImage = images.get(i);
                        Image newImage = otherHeaderItem.images.get(i);
                        if (!originalImage.getUrl().equals(newImage.getUrl()) || !originalImage.getCaption().equals(newImage.getCaption())) {
                            return false;
                        }
                    }
                } else return false;
                return headline.equals(otherHeaderItem.headline) && title.equals(otherHeaderItem.title) && isRestricted == otherHeaderItem.isRestricted;
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        public HeaderItem(ContentBase contentBase) {
            this.headline = contentBase.getHeadline();
            this.title = contentBase.getTitle();
            this.images = contentBase.getImages();
            // Restricted means the user has no access to the content.
            this.isRestricted = !contentBase.getHasUserAccessToContent();
        }
    }

    public static class RelatedContentItem extends NativeItem {
        public final List<ContentLight> relatedContent;

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof RelatedContentItem) {
                RelatedContentItem relatedContentItem = (RelatedContentItem) newItem;
                if (relatedContent.size() == relatedContentItem.relatedContent.size()) {
                    for (int i = 0; i < relatedContent.size(); i++) {
                        ContentLight oldRelatedContent = relatedContent.get(i);
                        ContentLight newRelatedContent = relatedContentItem.relatedContent.get(i);

                        // Images match when both are absent, or both are present with equal URLs.
                        // One present and one absent counts as different.
                        boolean imagesAreSame = (oldRelatedContent.getImage() != null && newRelatedContent.getImage() != null && oldRelatedContent.getImage().getUrl().equals(newRelatedContent.getImage().getUrl()))
                                || (oldRelatedContent.getImage() == null && newRelatedContent.getImage() == null);
                        boolean contentIsSame = oldRelatedContent.getKey().equals(newRelatedContent.getKey())
                                && oldRelatedContent.getHeadline().equals(newRelatedContent.getHeadline())
                                && imagesAreSame
                                && oldRelatedContent.getTitle().equals(newRelatedContent.getTitle());
                        if (!contentIsSame) {
                            return false;
                        }
                    }
                } else return false;
                return true;
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        private RelatedContentItem(List<ContentLight> relatedContentList) {
            this.relatedContent = relatedContentList;
        }
    }

    /**
     * Has no override, so two ad items never match and every rebuild treats them as changed.
     */
    public static class AdItem extends NativeItem {

        public final AdTargeting adTargeting;

        public AdItem(AdTargeting adTargeting) {
            this.adTargeting = adTargeting;
        }
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its view model. Only this
     * class can build it, through the private constructor.
     */
    public class CommentItem extends NativeItem {
        public final ContentBase contentBase;

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof NativeContentDetailFragmentViewModel.CommentItem) {
                NativeContentDetailFragmentViewModel.CommentItem otherCommentItem = (NativeContentDetailFragmentViewModel.CommentItem) newItem;
                // If either comment list is null, the items match only when both are null.
                if (contentBase.getComments() == null || otherCommentItem.contentBase.getComments() == null) {
                    return contentBase.getComments() == otherCommentItem.contentBase.getComments();
                }
                if (contentBase.getComments().size() == otherCommentItem.contentBase.getComments().size()) {
                    for (int i = 0; i < contentBase.getComments().size(); i++) {
                        Comment originalComment = contentBase.getComments().get(i);
                        Comment newComment = otherCommentItem.contentBase.getComments().get(i);
                        // Avatars follow the same rule as related-content images: both absent, or
                        // both present with equal URLs.
                        boolean avatarsAreSame = (originalComment.getAvatar() != null && newComment.getAvatar() != null && originalComment.getAvatar().getUrl().equals(newComment.getAvatar().getUrl()))
                                || (originalComment.getAvatar() == null && newComment.getAvatar() == null);
                        if (!originalComment.getTitle().equals(newComment.getTitle())
                                || !originalComment.getText().equals(newComment.getText())
                                || !originalComment.getAuthor().equals(newComment.getAuthor())
                                || !originalComment.getDate().equals(newComment.getDate())
                                || !avatarsAreSame) {
                            return false;
                        }
                    }
                } else return false;
                return true;
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        private CommentItem(ContentBase contentBase) {
            this.contentBase = contentBase;
        }
    }

    /**
     * Marks a Taboola slot as a feed placement, not the home page. The index tells apart the slots
     * 0 to 2 added by displayContent.
     */
    public static class TaboolaAdItem extends NativeItem implements TaboolaItem {

            @Override
            public boolean isHomePage() {
                return false;
            }

            @Override
            public boolean isFeed() {
                return true;
            }

        @Override
        public int index() {
            return index;
        }

        private int index;

        public TaboolaAdItem(int index) {
            this.index = index;
        }

        /**
         * Two Taboola items match exactly when their indices are equal.
         */
        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof NativeContentDetailFragmentViewModel.TaboolaAdItem) {
                return index() == ((NativeContentDetailFragmentViewModel.TaboolaAdItem) newItem).index();
            } else {
                return super.areContentsTheSame(newItem);
            }
        }
    }

    public static class StandFirstItem extends NativeItem {
        public final String standFirst;

        public StandFirstItem(ContentBase contentBase) {
            this.standFirst = contentBase.getStandFirst();
        }

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof NativeContentDetailFragmentViewModel.StandFirstItem) {
                NativeContentDetailFragmentViewModel.StandFirstItem otherItem = (NativeContentDetailFragmentViewModel.StandFirstItem) newItem;
                // Only the stand-first text is compared.
                return standFirst.equals(otherItem.standFirst);
            } else {
                return super.areContentsTheSame(newItem);
            }
        }
    }

    public static class MetadataItem extends NativeItem {
        public final String author;
        public final int numberOfViews;
        public final int numberOfComments;
        public final boolean areCommentsAllowed;
        public final Date publicationDate;

        public final boolean showSubscribeButton;

        public final boolean readLaterSelected;

        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof NativeContentDetailFragmentViewModel.MetadataItem) {
                NativeContentDetailFragmentViewModel.MetadataItem metadataItem = (NativeContentDetailFragmentViewModel.MetadataItem) newItem;
                // Every shown field must match, including both button flags, so toggling read
                // later alone makes the item differ.
                return author.equals(metadataItem.author)
                        && numberOfViews == metadataItem.numberOfViews
                        && numberOfComments == metadataItem.numberOfComments
                        && publicationDate.equals(metadataItem.publicationDate)
                        && areCommentsAllowed == metadataItem.areCommentsAllowed
                        && showSubscribeButton == metadataItem.showSubscribeButton
                        && readLaterSelected == metadataItem.readLaterSelected;
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        public MetadataItem(ContentBase contentBase, int numberOfViews, Boolean showSubscribeButton, Boolean readLaterSelected) {
            this.author = contentBase.getAuthor();
            this.numberOfViews = numberOfViews;
            this.numberOfComments = contentBase.getNumberOfComments();
            this.publicationDate = contentBase.getLastDate();
            this.areCommentsAllowed = contentBase.getAreCommentsAllowed();
            // A null subscribe flag defaults to true and a null read-later flag defaults to false.
            // displayContent passes primitive booleans, so neither is null there.
            this.showSubscribeButton = showSubscribeButton == null || showSubscribeButton;
            this.readLaterSelected = readLaterSelected != null && readLaterSelected;
        }
    }
}
