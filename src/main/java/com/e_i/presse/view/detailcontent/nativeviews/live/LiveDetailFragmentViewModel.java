/*
 * Builds the item list for a native live-coverage detail screen and keeps its content up to date.
 * A Factory takes repositories and helpers from the application and builds the view model. Its
 * addSpecificityOfContent appends a place-and-time item, a score item for match lives, and one
 * item per instant, with ad items placed at a fixed spacing. The nested item classes carry the
 * values the view holders bind, and they implement areContentsTheSame so list diffing can tell
 * when a row must be redrawn. refreshContent fetches the content again by relative URL, swaps it
 * in on success and redraws, and it also publishes every fetch state through getContentLiveData.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.MatchLive;
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant;
import com.e_i.presse.businessmodel.editorial.content.live.Team;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.Date;
import java.util.List;

class LiveDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Reads each dependency from the application once, at construction, so every create call hands
     * the same instances and the same Live, list and path to the new view model.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Live content;
        private final ContentRepository contentRepository;
        private final ZoomRepository zoomRepository;
        private final ReadLaterHelper readLaterHelper;

        @NonNull
        private final List<ContentLight> contentList;
        @NonNull
        private final UserRepository userRepository;
        @NonNull
        private final GlobalConfigurationRepository globalConfigurationRepository;
        @NonNull
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        @NonNull
        private final SuggestionHelper suggestionHelper;
        @NonNull
        private final UserPath path;

        public Factory(@NonNull BaseApplication application, @NonNull Live content, @NonNull List<ContentLight> contentList,
                @NonNull UserPath path) {

            contentRepository = application.getContentRepository();
            zoomRepository = application.getZoomRepository();
            readLaterHelper = application.getReadLaterHelper();
            this.content = content;
            this.contentList = contentList;
            userRepository = application.getUserRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            suggestionHelper = application.getSuggestionHelper();
            this.path = path;
        }

        /**
         * Ignores the requested class and always builds a LiveDetailFragmentViewModel; the
         * unchecked cast to T holds only when the provider asks for that type.
         */
        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new LiveDetailFragmentViewModel(contentRepository, zoomRepository, content, contentList,
                    readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper,
                    suggestionHelper, path);
        }

    }

    /**
     * Receives every non-null resource emitted during refreshContent, loading and failed states
     * included, not just the final one.
     */
    private final MutableLiveData<ResourceBase<ContentBase>> contentLiveData;

    /**
     * Row showing when and where the live takes place; either value may be null and both are read
     * from the Live at construction.
     */
    public static class PlaceAndTimeItem extends NativeItem {

        @Nullable
        final Date startDate;
        @Nullable
        final String location;

        public PlaceAndTimeItem(@NonNull Live live) {
            startDate = live.getStartDate();
            location = live.getLocation();
        }

        /**
         * Equal only when the other item is also a PlaceAndTimeItem with the same start date and
         * location, each compared null-safely so two nulls match, and the base comparison agrees;
         * any other item type falls back to the base comparison alone.
         */
        @Override
        public boolean areContentsTheSame(@NonNull NativeItem newItem) {
            boolean result;

            if (newItem instanceof PlaceAndTimeItem) {
                PlaceAndTimeItem item = (PlaceAndTimeItem) newItem;
                result = (startDate == null ? item.startDate == null : startDate.equals(item.startDate))
                        && (location == null ? item.location == null : location.equals(item.location)) && super
                        .areContentsTheSame(item);
            } else {
                result = super.areContentsTheSame(newItem);
            }

            return result;
        }
    }

    /**
     * Common base for score and instant rows; the private constructor means only classes nested in
     * this view model can create them.
     */
    public static class LiveItem extends NativeItem {
        private LiveItem() {
        }

        /**
         * This overload takes a LiveItem; ScoreItem and InstantItem override it with their own
         * field checks.
         */
        public boolean areContentsTheSame(@NonNull LiveItem newItem) {
            return super.areContentsTheSame(newItem);
        }
    }

    public static class ScoreItem extends LiveItem {

        @NonNull
        final Team localTeam;
        @NonNull
        final Team visitorTeam;

        /**
         * Main score: sets won (global points) in volleyball, current points in other sports.
         */
        final int currentScoreLocal;
        final int currentScoreVisitor;

        /**
         * Points in the set being played; filled only for volleyball and left at zero otherwise.
         */
        final int currentRoundScoreLocal;
        final int currentRoundScoreVisitor;

        final boolean isVolleyBallMatch;

        @NonNull
        final Live.LiveState state;

        @Override
        public boolean areContentsTheSame(@NonNull LiveItem newItem) {
            boolean result;

            if (newItem instanceof ScoreItem) {
                ScoreItem item = (ScoreItem) newItem;

                // Names match only when all four teams are non-null and both pairs of names are
                // equal.
                boolean teamsNamesTheSame =
                        localTeam != null &&
                                item.localTeam != null &&
                                visitorTeam != null &&
                                item.visitorTeam != null &&
                                localTeam.getName().equals(item.localTeam.getName()) &&
                                visitorTeam.getName().equals(item.visitorTeam.getName());

                // Logos match when all teams are present and either both logos are non-null and
                // equal, or each side's logo is the same reference as the other item's, which also
                // covers two null logos.
                boolean teamsLogosTheSame =
                        localTeam != null &&
                                visitorTeam != null &&
                                item.visitorTeam != null &&
                                item.localTeam != null &&
                                (((localTeam.getLogo() != null &&
                                        visitorTeam.getLogo() != null &&
                                        localTeam.getLogo().equals(item.localTeam.getLogo()) &&
                                        visitorTeam.getLogo().equals(item.visitorTeam.getLogo())) ||
                                        (localTeam.getLogo() == item.localTeam.getLogo() &&
                                                visitorTeam.getLogo() == item.visitorTeam.getLogo())));

                // Every score field, the state and both team checks must agree; a change in any
                // one, for example a local score going from 2 to 3, makes the row redraw.
                result = teamsNamesTheSame &&
                        currentScoreLocal == item.currentScoreLocal &&
                        currentScoreVisitor == item.currentScoreVisitor &&
                        currentRoundScoreLocal == item.currentRoundScoreLocal &&
                        currentRoundScoreVisitor == item.currentRoundScoreVisitor &&
                        state == item.state &&
                        teamsLogosTheSame;
            } else {
                result = super.areContentsTheSame(newItem);
            }

            return result;
        }

        private ScoreItem(MatchLive live) {
            localTeam = live.getLocalTeam();
            visitorTeam = live.getVisitorTeam();

            // For volleyball, 2 sets to 1 with 15-12 in the current set gives currentScore 2/1 and
            // currentRoundScore 15/12; other sports keep only current points, such as 3/1, with
            // round scores 0/0.
            if (live.getSportType() == MatchLive.SportType.VOLLEYBALL) {
                currentScoreLocal = live.getLocalTeam().getGlobalPoints();
                currentScoreVisitor = live.getVisitorTeam().getGlobalPoints();
                currentRoundScoreLocal = live.getLocalTeam().getCurrentPoints();
                currentRoundScoreVisitor = live.getVisitorTeam().getCurrentPoints();
                isVolleyBallMatch = true;
            } else {
                currentScoreLocal = live.getLocalTeam().getCurrentPoints();
                currentScoreVisitor = live.getVisitorTeam().getCurrentPoints();
                currentRoundScoreLocal = 0;
                currentRoundScoreVisitor = 0;
                isVolleyBallMatch = false;
            }

            state = live.getState();
        }
    }

    /**
     * Row for one timeline entry; team is the team the instant refers to in a match live, and
     * isFirst and isLast mark the two ends of the timeline.
     */
    public static class InstantItem extends LiveItem {

        @NonNull
        final LiveInstant liveInstant;
        @Nullable
        final Team team;
        final boolean isFirst;
        final boolean isLast;

        @Override
        public boolean areContentsTheSame(@NonNull LiveItem newItem) {
            boolean result;

            if (newItem instanceof InstantItem) {
                InstantItem item = (InstantItem) newItem;

                // Two null teams count as matching names; one null team and one present team do
                // not.
                boolean teamNamesTheSame =
                        (team != null && item.team != null && team.getName().equals(item.team.getName()))
                                || (team == null && item.team == null);
                // As in the score row, logos match when they are equal and non-null or when they
                // are the same reference.
                boolean teamLogosTheSame =
                        team != null &&
                                item.team != null &&
                                (team.getLogo() != null && team.getLogo().equals(item.team.getLogo())
                                        ||
                                        team.getLogo() == item.team.getLogo());

                // Besides equals on the instants, each displayed field of the instant is checked,
                // along with the team checks and the position flags, so an instant that moves to
                // or from either end of the list is also redrawn.
                result = liveInstant.equals(item.liveInstant) &&
                        liveInstant.getText().equals(item.liveInstant.getText()) &&
                        liveInstant.getTime().equals(item.liveInstant.getTime()) &&
                        liveInstant.isHighLight() == item.liveInstant.isHighLight() &&
                        liveInstant.getTeam() == item.liveInstant.getTeam() &&
                        liveInstant.getType() == item.liveInstant.getType() &&
                        teamNamesTheSame &&
                        teamLogosTheSame &&
                        isFirst == item.isFirst &&
                        isLast == item.isLast;
            } else {
                result = super.areContentsTheSame(newItem);
            }

            return result;
        }

        private InstantItem(LiveInstant liveInstant, Team team, boolean isFirst, boolean isLast) {
            this.liveInstant = liveInstant;
            this.team = team;
            this.isFirst = isFirst;
            this.isLast = isLast;
        }

    }

    private LiveDetailFragmentViewModel(ContentRepository contentRepository, ZoomRepository zoomRepository,
            Live content, @NonNull List<ContentLight> contentList, ReadLaterHelper readLaterHelper,
            @NonNull UserRepository userRepository, @NonNull GlobalConfigurationRepository globalConfigurationRepository,
            @NonNull UserCapabilitiesHelper userCapabilitiesHelper, @NonNull SuggestionHelper suggestionHelper,
            @NonNull UserPath path) {
        // All dependencies go to the base view model; contentLiveData has no value until
        // refreshContent runs.
        super(contentRepository, zoomRepository, content, contentList, readLaterHelper,
                userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
        contentLiveData = new MutableLiveData<>();
    }

    /**
     * Opening related content from a live triggers no tagging.
     */
    @Override
    public void tagRelatedContentOpening(@NonNull ContentLight relatedContent) {
        //       nothing to do
    }

    /**
     * Live screens place no ad before the standfirst and none in the default slot; their ads are
     * placed among the instants instead.
     */
    @NonNull
    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        return false;
    }

    @NonNull
    @Override
    public boolean shouldPositionAdInDefaultSlot() {
        return false;
    }

    /**
     * Exposes the fetch states of refreshContent read-only, so observers can react to loading,
     * errors or success.
     */
    @NonNull
    public LiveData<ResourceBase<ContentBase>> getContentLiveData() {
        return contentLiveData;
    }

    /**
     * Appends, after whatever the list already holds, the place-and-time row, the score row for a
     * MatchLive, and the instants in their stored order with ads placed among them.
     */
    @Override
    public void addSpecificityOfContent(@NonNull List<NativeItem> fullList) {
        // getContent is cast to Live without a check, so this view model depends on being built
        // with a Live.
        Live live = (Live) getContent();

        fullList.add(new PlaceAndTimeItem(live));
        if (live instanceof MatchLive) {
            fullList.add(new ScoreItem((MatchLive) live));
        }

        // Ads count as enabled when no global configuration is loaded; otherwise the Taboola
        // switch decides.
        boolean isTaboolaEnabled =
                globalConfigurationRepository.getGlobalConfigurationValue() ==
                        null ||
                        globalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();
        // A null or empty instant list adds no instants and no ads.
        if (live.getInstants() != null && live.getInstants().size() > 0) {
            // countAds is the index of the next instant that gets an ad before it and moves
            // forward by the configured spacing, while numberAd counts ads from 1 for targeting.
            // With a spacing of 5 and 12 instants, ads 1, 2 and 3 go before instants 0, 5 and 10.
            int countDownAds = SessionData.getAdSpacing().getAdSpacingInLive();
            int countAds = 0;
            int numberAd = 1;
            boolean isMatchLive = live instanceof MatchLive;
            LiveInstant liveInstant;
            InstantItem liveInstantItem;
            for (int i = 0, size = live.getInstants().size(); i < size; i++) {

                liveInstant = live.getInstants().get(i);

                // All three conditions must hold; when any one fails, no ad is added and countAds
                // does not move.
                if (live.getShouldAdsBeDisplayed() && isTaboolaEnabled && shouldDfpAdsBeDisplayed) {
                    if (i == countAds) {
                        fullList.add(new AdItem(getAdTargetingForPosition(numberAd)));
                        countAds += countDownAds;
                        numberAd++;
                    }
                }

                // Only match lives have teams to attach; plain lives pass a null team.
                if (isMatchLive) {
                    liveInstantItem = new InstantItem(liveInstant, getInstantTeam(liveInstant, (MatchLive) live),
                            i == 0, i == size - 1);
                } else {
                    liveInstantItem = new InstantItem(liveInstant, null, i == 0, i == size - 1);
                }

                fullList.add(liveInstantItem);
            }
        }
    }

    /**
     * Does nothing when content is null. The fetch is attached as a source of
     * nativeItemListLiveData, so it is observed only while that mediator has active observers.
     */
    public void refreshContent(boolean wasUserAuthenticatedPreviously) {
        final ContentBase localContent = content;
        if (localContent != null) {
            LiveData<ResourceBase<ContentBase>> liveData =
                    contentRepository.getContent(localContent.getRelativeUrl());

            nativeItemListLiveData.addSource(liveData, new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentBaseResource) {
                    if (contentBaseResource != null) {
                        // Once a final resource arrives the source is detached, so later emissions
                        // from that LiveData are ignored; only a successful final result replaces
                        // content and rebuilds the displayed items.
                        if (contentBaseResource.isFinal()) {
                            nativeItemListLiveData.removeSource(liveData);

                            if (contentBaseResource.isSuccess()) {
                                content = contentBaseResource.getData();
                                displayContent();
                            }
                        }

                        // postValue delivers on the main thread; if it is called again before
                        // delivery, observers see only the latest value.
                        contentLiveData.postValue(contentBaseResource);
                    }
                }
            });
        }
    }

    /**
     * Position 1 uses the targeting for the first ad; every later position uses the second-ad
     * targeting and passes the position number along.
     */
    @NonNull
    private AdTargeting getAdTargetingForPosition(int position) {
        ContentBase localContent = getContent();
        return position == 1
        ? AdHelper.getTargetingForFirstAdOfContent(localContent)
                : AdHelper.getTargetingForSecondAdOfContent(localContent, position);
        }

        /**
         * Maps the instant's team type to the matching team of the match; any other type yields no
         * team.
         */
        @Nullable
        private Team getInstantTeam(@NonNull LiveInstant instant, @NonNull MatchLive matchLive) {
        if (instant.getTeam() == LiveInstant.TeamType.LOCAL) {
        return matchLive.getLocalTeam();
        } else if (instant.getTeam() == LiveInstant.TeamType.VISITOR) {
        return matchLive.getVisitorTeam();
        } else {
        return null;
        }
        }


        }
