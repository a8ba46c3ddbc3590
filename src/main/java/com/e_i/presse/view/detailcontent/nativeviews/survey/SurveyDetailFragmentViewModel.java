/*
 * Extends the native content detail view model so a survey can be shown and voted on. The
 * constructor feeds three things into the inherited nativeItemListLiveData mediator: the locally
 * stored vote for the content, the outcome of vote requests and the current user. A stored vote,
 * or a final successful vote, calls displayContent to rebuild the list. addSpecificityOfContent
 * appends a SurveyItem built from the survey, the cached user and the cached vote, with each
 * option's share of the summed vote counts. voteForSurvey sends a vote, records it locally on
 * success and relays each result through surveyVoteLiveData and initialLoadingState.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View model of the native survey detail view
 */
class SurveyDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Last non-null vote received from a stored-vote stream; once set, the built SurveyItem
     * reports the survey as already voted.
     */
    private SurveyVoteEntity voteEntity;

    /**
     * Relays results of vote requests; it is also a source of nativeItemListLiveData, so a final
     * successful result rebuilds the list.
     */
    private final MediatorLiveData<ResourceBase<String>> surveyVoteLiveData = new MediatorLiveData<>();
    private final MutableLiveData<ResourceBase> initialLoadingState = new MutableLiveData<>();

    /**
     * First stored-vote stream, kept so onCleared can detach it; it stays null when content is
     * null.
     */
    private LiveData<SurveyVoteEntity> liveData;
    private final LiveData<User> userLiveData;
    /**
     * Latest value of userLiveData, set by its observer and read when building the SurveyItem; a
     * change here does not by itself rebuild the list.
     */
    private User user;
    /**
     * Second stored-vote stream for the same content key; it is an empty MutableLiveData when
     * content is null, so the addSource call in the constructor never receives null.
     */
    private final LiveData<SurveyVoteEntity> votedSurveyLiveData;

    /**
     * Wraps each option with its share of all votes, truncated to a whole percent: 1 vote out of 3
     * gives 33.33, stored as 33, so the shares can add up to less than 100. With no votes at all
     * every share is 0, which also avoids a division by zero. A null or empty list yields an empty
     * list.
     */
    private List<OptionItem> convertOptions(List<SurveyOption> options) {
        List<OptionItem> convertedOptions = new ArrayList<>();
        if (options != null && options.size() > 0) {
            int totalNbOfVotes = getTotalNumberOfVotes();
            for (SurveyOption option : options) {
                int pourcentage = totalNbOfVotes == 0 ? 0 : (int) ((option.getNumberOfVotesReceived() * 100.0f) / totalNbOfVotes);
                convertedOptions.add(new OptionItem(option, pourcentage));
            }
        }
        return convertedOptions;
    }

    /**
     * Sums the received votes over the options of the current content; the result is 0 when the
     * content is not a Survey or has no options.
     */
    private int getTotalNumberOfVotes() {
        int total = 0;
        if (content != null && content instanceof Survey) {
            Survey survey = (Survey) content;
            if (survey.getOptions() != null && survey.getOptions().size() > 0) {
                for (SurveyOption option : survey.getOptions()) {
                    total += option.getNumberOfVotesReceived();
                }
            }
        }
        return total;
    }

    /**
     * Appends one SurveyItem to the list being built, or nothing when the content is not a Survey.
     * The restriction flag is true only when the survey requires an authenticated user and no user
     * has been cached yet.
     */
    @Override
    public void addSpecificityOfContent(List<NativeItem> currentList) {
        if (getContent() == null || !(getContent() instanceof Survey)) return;
        Survey survey = (Survey) getContent();
        SurveyItem surveyItem = new SurveyItem(
                survey.isOpened(),
                survey.isRestrictedToAuthenticatedUsers() && user == null,
                survey.getShouldDisplayResults(),
                voteEntity != null,
                getTotalNumberOfVotes(),
                convertOptions(survey.getOptions()));
        currentList.add(surveyItem);
    }

    /**
     * Detaches the vote-related sources that the constructor added to the inherited mediator, then
     * runs the superclass cleanup.
     */
    @Override
    public void onCleared() {

        if (liveData != null) {
            nativeItemListLiveData.removeSource(liveData);
        }

        if (votedSurveyLiveData != null) {
            nativeItemListLiveData.removeSource(votedSurveyLiveData);
        }

        if (surveyVoteLiveData != null) {
            nativeItemListLiveData.removeSource(surveyVoteLiveData);
        }
        super.onCleared();
    }


    /**
     * The request identifies the option by its position, while the local record keeps the option's
     * key, so both must refer to the same option. Each call attaches its own request stream, which
     * is removed once that stream reports a final result. Nothing happens if content or
     * selectedOption is null.
     */
    public void voteForSurvey(final SurveyOption selectedOption, int optionPosition) {
        if (content == null || selectedOption == null) return;
        final LiveData<ResourceBase<String>> voteLiveData = contentRepository.sendSurveyVoteForContent(content.getKey(), optionPosition);
        surveyVoteLiveData.addSource(voteLiveData, new Observer<ResourceBase<String>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResource) {
                if (stringResource != null) {
                    // Detaching before relaying means no further values from this request are
                    // observed after its final one.
                    if (stringResource.isFinal()) {
                        surveyVoteLiveData.removeSource(voteLiveData);
                    }
                    if (stringResource.isSuccess()) {
                        // On success the vote is recorded locally under the content key with the
                        // selected option's key, dated now.
                        Date today = new Date();
                        SurveyVoteEntity surveyVote = new SurveyVoteEntity(content.getKey(), selectedOption.getKey(), today);
                        Date yesterday = DateExtensionKt._addDays(today, -1);
                        contentRepository.setSurveyVoteForContent(surveyVote, yesterday);
                    }
                    surveyVoteLiveData.postValue(stringResource);
                }
                // Posted for every change, including a null resource, whereas surveyVoteLiveData
                // only receives non-null ones.
                initialLoadingState.postValue(stringResource);
            }
        });
    }

    /**
     * Private, so instances come only through Factory. Sources added to nativeItemListLiveData are
     * observed only while that mediator has active observers, so vote and user changes are picked
     * up only then.
     */
    private SurveyDetailFragmentViewModel(
            ContentRepository contentRepository,
            ZoomRepository zoomRepository,
            UserRepository userRepository,
            GlobalConfigurationRepository globalConfigurationRepository,
            ContentBase content,
            List<ContentLight> contentList,
            ReadLaterHelper readLaterHelper,
            UserCapabilitiesHelper userCapabilitiesHelper,
            SuggestionHelper suggestionHelper,
            UserPath path) {
        super(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
        this.votedSurveyLiveData = content != null ? contentRepository.getSurveyVoteForContent(content.getKey()) : new MutableLiveData<>();
        this.userLiveData = userRepository.getCurrentUser();

        // Without content there is no key, so only the fallback stored-vote source below is
        // attached.
        if (content != null) {
            liveData = contentRepository.getSurveyVoteForContent(content.getKey());
            nativeItemListLiveData.addSource(liveData, new Observer<SurveyVoteEntity>() {
                @Override
                public void onChanged(@Nullable SurveyVoteEntity surveyVoteEntity) {
                    // A null vote is ignored, so this observer never resets voteEntity back to
                    // null.
                    if (surveyVoteEntity != null) {
                        SurveyDetailFragmentViewModel.this.voteEntity = surveyVoteEntity;
                        displayContent();
                    }
                }
            });

            nativeItemListLiveData.addSource(surveyVoteLiveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> stringResource) {
                    // Only a final successful vote triggers a rebuild; intermediate, failed and
                    // null results leave the list as it is.
                    if (stringResource != null && stringResource.isFinal() && stringResource.isSuccess()) {
                        displayContent();
                    }
                }
            });

            nativeItemListLiveData.addSource(userLiveData, new Observer<User>() {
                @Override
                public void onChanged(@Nullable User user) {
                    SurveyDetailFragmentViewModel.this.user = user;
                }
            });
        }

        nativeItemListLiveData.addSource(votedSurveyLiveData, new Observer<SurveyVoteEntity>() {
            @Override
            public void onChanged(@Nullable SurveyVoteEntity surveyVoteEntity) {
                if (surveyVoteEntity != null) {
                    SurveyDetailFragmentViewModel.this.voteEntity = surveyVoteEntity;
                    displayContent();
                }
            }
        });

    }

    /**
     * Emits each result passed on by voteForSurvey, not an initial load, and stays empty until a
     * vote is sent.
     */
    public LiveData<ResourceBase> getInitialLoadingState() {
        return this.initialLoadingState;
    }

    public LiveData<User> getUser() {
        return userLiveData;
    }

    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        return false;
    }

    @Override
    public void tagRelatedContentOpening(ContentLight relatedContent) {

    }

    /**
     * Data class representing a survey
     */
    public static class SurveyItem extends NativeItem {

        /**
         * Values compared by areContentsTheSame; options holds the list passed to the constructor.
         */
        final boolean isOpened;
        final boolean isRestrictedToAuthenticatedUsers;
        final boolean shouldDisplayResults;
        final boolean hasAlreadyVoted;
        final int numberOfVotes;
        final List<OptionItem> options;

        /**
         * Two empty option lists never count as the same, so a survey without options always
         * reports changed contents. Each new option must be found in this item's list through
         * OptionItem.equals; because the sizes match, this checks membership rather than order.
         * Items that are not SurveyItems fall back to the superclass check.
         */
        @Override
        public boolean areContentsTheSame(NativeItem newItem) {
            if (newItem instanceof SurveyItem) {
                SurveyItem newSurveyItem = (SurveyItem) newItem;
                boolean sameOptions = !(options.isEmpty() && newSurveyItem.options.isEmpty()) && options.size() == newSurveyItem.options.size();
                if (sameOptions) {
                    // check that all options are the same
                    for (OptionItem optionItem : newSurveyItem.options) {
                        int index = options.indexOf(optionItem);
                        if (index < 0 || !optionItem.equals(options.get(index))) {
                            return false;
                        }
                    }

                    return this.isOpened == newSurveyItem.isOpened &&
                            this.isRestrictedToAuthenticatedUsers == newSurveyItem.isRestrictedToAuthenticatedUsers &&
                            this.shouldDisplayResults == newSurveyItem.shouldDisplayResults &&
                            this.options.size() == newSurveyItem.options.size() &&
                            this.numberOfVotes == newSurveyItem.numberOfVotes &&
                            this.hasAlreadyVoted == newSurveyItem.hasAlreadyVoted;
                } else {
                    return false;
                }
            } else {
                return super.areContentsTheSame(newItem);
            }
        }

        private SurveyItem(boolean isOpened,
                           boolean isRestrictedToAuthenticatedUsers,
                           boolean shouldDisplayResults,
                           boolean hasAlreadyVoted,
                           int numberOfVotes,
                           List<OptionItem> options) {
            this.isOpened = isOpened;
            this.isRestrictedToAuthenticatedUsers = isRestrictedToAuthenticatedUsers;
            this.shouldDisplayResults = shouldDisplayResults;
            this.hasAlreadyVoted = hasAlreadyVoted;
            this.numberOfVotes = numberOfVotes;
            this.options = options;
        }
    }

    /**
     * Builds the view model from the application's repositories and helpers plus the given
     * content, related content list and path.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentRepository contentRepository;
        private final ZoomRepository zoomRepository;
        private final ReadLaterHelper readLaterHelper;
        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;

        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, UserPath path) {
            this.contentRepository = application.getContentRepository();
            this.zoomRepository = application.getZoomRepository();
            this.userRepository = application.getUserRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.readLaterHelper = application.getReadLaterHelper();
            this.content = content;
            this.contentList = contentList;
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.suggestionHelper = application.getSuggestionHelper();
            this.path = path;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; the unchecked cast assumes the caller asks for this view
            // model.
            return (T) new SurveyDetailFragmentViewModel(contentRepository, zoomRepository, userRepository, globalConfigurationRepository, content, contentList, readLaterHelper, userCapabilitiesHelper, suggestionHelper, path);
        }
    }

}
