/*
 * Builds the HTML, zoom level, view count and login state that a web-based content detail screen
 * observes, and makes the ad and analytics decisions for one piece of content. The constructor
 * chains MediatorLiveData sources in order: templates, then global configuration, then ad
 * configuration, and for election-styled content an election menu. The result is handed to the
 * subclass's getHtmlFromTemplateList through loadHtml. Each stage detaches its own source once it
 * sees a final resource, so a later re-emission does not restart the chain.
 * isRecollectionActivated and electionMenus are filled as side effects of that chain and read
 * afterwards.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.menu.WebMenuGroup;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.AdConfigurationRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.TemplateRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.WebMenuRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.utils.ContentUtils;

import java.util.List;

/**
 * Subclasses supply only the HTML rendering step; the load order and LiveData wiring stay in this
 * class.
 */
public abstract class WebContentDetailFragmentViewModel extends ViewModel {

    /**
     * Mirrors the current-user source as true or false.
     */
    private final MediatorLiveData<Boolean> isUserConnectedLiveData = new MediatorLiveData<>();
    /**
     * Set from the CMP configuration once the ad configuration has finished loading; stays false
     * when the global configuration failed or has no CMP section.
     */
    protected boolean isRecollectionActivated = false;
    /**
     * Last non-zero zoom seen from the repository, used to drop repeated values.
     */
    private Float previousZoomLevelValue;

    @NonNull
    protected final ContentRepository contentRepository;
    @NonNull
    protected final UserRepository userRepository;
    @NonNull
    protected final TemplateHelper templateHelper;
    @NonNull
    protected final ZoomRepository zoomRepository;
    @NonNull
    protected final GlobalConfigurationRepository globalConfigurationRepository;
    @NonNull
    protected final WebMenuRepository webMenuRepository;
    @NonNull
    protected final AdConfigurationRepository adConfigurationRepository;
    @NonNull
    protected final ReadLaterHelper readLaterHelper;
    @NonNull
    protected final UserCapabilitiesHelper userCapabilitiesHelper;
    @NonNull
    protected final SuggestionHelper suggestionHelper;
    @Nullable
    protected final ContentBase content;

    /**
     * Emits null when templates fail or are empty, otherwise the first non-empty HTML string
     * produced by the subclass.
     */
    private final MediatorLiveData<String> htmlLiveData;
    private final MediatorLiveData<Float> zoomLiveData;
    private final MediatorLiveData<Integer> viewCountLiveData;

    /**
     * Kept as fields so onCleared can detach them.
     */
    private LiveData<ResourceBase<TemplateList>> templateLiveData;
    private LiveData<Float> zoomFromRepoLiveData;

    /**
     * Ensures the suggestion-shown event is tagged at most once per view model.
     */
    private boolean suggestedContentDisplayTagged;
    @Nullable
    private UserPath userPath;
    @Nullable
    private List<WebMenu> electionMenus;
    @Nullable
    private List<ContentLight> contentListForSuggestion;

    protected final boolean isTablet;

    public WebContentDetailFragmentViewModel(@NonNull ContentRepository contentRepository,
                                             @NonNull TemplateRepository templateRepository,
                                             @NonNull ZoomRepository zoomRepository,
                                             @NonNull UserRepository userRepository,
                                             @NonNull GlobalConfigurationRepository globalConfigurationRepository,
                                             @NonNull WebMenuRepository webMenuRepository,
                                             @NonNull AdConfigurationRepository adConfigurationRepository,
                                             @NonNull TemplateHelper templateHelper,
                                             @Nullable ContentBase content,
                                             @Nullable List<ContentLight> contentList,
                                             @NonNull ReadLaterHelper readLaterHelper,
                                             @NonNull UserCapabilitiesHelper userCapabilitiesHelper,
                                             @NonNull SuggestionHelper suggestionHelper,
                                             @Nullable UserPath userPath,
                                             boolean isTablet) {
        this.contentRepository = contentRepository;
        this.userRepository = userRepository;
        this.templateHelper = templateHelper;
        this.zoomRepository = zoomRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.webMenuRepository = webMenuRepository;
        this.adConfigurationRepository = adConfigurationRepository;
        this.readLaterHelper = readLaterHelper;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.suggestionHelper = suggestionHelper;
        this.userPath = userPath;
        this.isTablet = isTablet;
        this.content = content;
        contentListForSuggestion = contentList;

        viewCountLiveData = new MediatorLiveData<>();
        zoomLiveData = new MediatorLiveData<>();
        templateLiveData = templateRepository.getTemplates();
        htmlLiveData = new MediatorLiveData<>();
        final LiveData<ResourceBase<GlobalConfiguration>> globalConfigurationLiveData = getGlobalConfiguration();

        // Templates, then global configuration, then ad configuration, then the election menu when needed
        htmlLiveData.addSource(templateLiveData, template -> {
            // Intermediate (non-final) template emissions are ignored; the source is detached at
            // the first final one so the rest of the chain runs once.
            if (template != null && template.isFinal()) {
                htmlLiveData.removeSource(templateLiveData);
                if (!template.isSuccess() || template.getData() == null || template.getData().isEmpty()) {
                    // A failed or empty template list ends the chain with null so observers stop
                    // waiting; global and ad configuration are then never observed.
                    htmlLiveData.postValue(null);
                } else {
                    // The global configuration LiveData obtained earlier in the constructor is
                    // observed only after templates succeed.
                    htmlLiveData.addSource(globalConfigurationLiveData, globalConfiguration -> {
                        if (globalConfiguration != null && globalConfiguration.isFinal()) {
                            htmlLiveData.removeSource(globalConfigurationLiveData);
                            // The ad configuration result itself is not inspected; any final
                            // state, success or failure, is enough to continue to the HTML step.
                            final LiveData<? extends ResourceBase<?>> adLiveData = adConfigurationRepository.getAdConfiguration();
                            htmlLiveData.addSource(adLiveData, resAd -> {
                                if (resAd != null && resAd.isFinal()) {
                                    htmlLiveData.removeSource(adLiveData);
                                    // Without content or a successful global configuration, the
                                    // last else branch renders with the repository's cached
                                    // configuration value instead.
                                    if (content != null && globalConfiguration.isSuccess() && globalConfiguration.getData() != null) {
                                        final GlobalConfiguration gc = globalConfiguration.getData();
                                        if (gc.getCmpConfiguration() != null) {
                                            // Kept in a protected field for subclasses, and the ad
                                            // purpose list is pushed to the static Didomi helper
                                            // at the same moment.
                                            isRecollectionActivated = gc.getCmpConfiguration().isAlternateSolutionActive();
                                            DidomiHelper.setAdPurposeIdList(gc.getCmpConfiguration().getPurposes());
                                        }
                                        // The portal configuration decides from the content's main
                                        // keyword and keyword list whether it is election-styled;
                                        // only then is the election menu fetched.
                                        if (globalConfiguration.getData().getElectionConfiguration() != null
                                                && globalConfiguration.getData().getElectionConfiguration().getPortalConfiguration() != null
                                                && globalConfiguration.getData().getElectionConfiguration().getPortalConfiguration().mustHandleAsElectionStyledContent(content.getMainKeyword(), content.getKeywords())) {
                                            final LiveData<ResourceBase<WebMenuGroup>> electionMenuWebData = webMenuRepository.getMenuForElectionPortal(globalConfiguration.getData().getElectionConfiguration().getPortalConfiguration().getMenuId());
                                            htmlLiveData.addSource(electionMenuWebData, electionMenu -> {
                                                if (electionMenu != null && electionMenu.isFinal()) {
                                                    htmlLiveData.removeSource(electionMenuWebData);
                                                    // A failed menu request still produces HTML, just
                                                    // without the election title and menu.
                                                    if (electionMenu.isSuccess() && electionMenu.getData() != null) {
                                                        electionMenus = electionMenu.getData().getMenuList();
                                                        loadHtml(template.getData(), globalConfiguration.getData(), globalConfiguration.getData().getElectionConfiguration().getPortalConfiguration().getTitle(), electionMenu.getData());
                                                    } else {
                                                        loadHtml(template.getData(), globalConfiguration.getData(), null, null);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Non-election content renders with the cached global
                                            // configuration value and no election parts.
                                            loadHtml(template.getData(), getGlobalConfigurationValue(), null, null);
                                        }
                                    } else {
                                        loadHtml(template.getData(), getGlobalConfigurationValue(), null, null);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        zoomFromRepoLiveData = zoomRepository.getZoom();
        zoomLiveData.addSource(zoomFromRepoLiveData, zoom -> {
            // Null and zero are treated as no zoom yet and never update the stored level.
            if (zoom == null || zoom == 0) {
                return;
            }
            // The first real value only seeds the stored level and is not posted, because the
            // equality check below then matches; e.g. emissions 1.0, 1.0, 1.2 post only 1.2.
            if (previousZoomLevelValue == null) {
                previousZoomLevelValue = zoom;
            }
            if (!previousZoomLevelValue.equals(zoom)) {
                previousZoomLevelValue = zoom;
                zoomLiveData.postValue(zoom);
            }
        });

        // Any non-null user counts as connected; the user's fields are not inspected.
        isUserConnectedLiveData.addSource(userRepository.getCurrentUser(), user -> {
            if (user != null) {
                isUserConnectedLiveData.postValue(true);
            } else {
                isUserConnectedLiveData.postValue(false);
            }
        });
    }

    /**
     * Runs the subclass renderer and forwards its result into htmlLiveData.
     */
    private void loadHtml(
            @NonNull TemplateList template,
            @NonNull GlobalConfiguration globalConfiguration,
            @Nullable String electionTitle,
            @Nullable WebMenuGroup electionMenu) {
        final LiveData<String> htmlLiveData2 = getHtmlFromTemplateList(template, globalConfiguration, electionTitle, electionMenu);
        htmlLiveData.addSource(htmlLiveData2, html -> {
            // Null or empty strings are skipped and the source stays attached, so the first
            // non-empty HTML is posted and later emissions are ignored.
            if (!StringUtils.isEmpty(html)) {
                htmlLiveData.removeSource(htmlLiveData2);
                htmlLiveData.postValue(html);
            }
        });
    }

    /**
     * Produces the page HTML from the loaded templates, configuration and optional election title
     * and menu; called at most once per chain, from loadHtml.
     */
    @NonNull
    public abstract LiveData<String> getHtmlFromTemplateList(@Nullable TemplateList template, @Nullable GlobalConfiguration globalConfiguration, @Nullable String electionTitle, @Nullable WebMenuGroup electionMenu);

    /**
     * Asks the repository to increment the view count for the content's encoded key and posts the
     * returned count only when it exceeds the count already on the content.
     */
    public void incrementContentViewCount() {
        if (content != null) {
            final LiveData<ResourceBase<String>> viewCountLiveData2 = contentRepository.incrementViewCountOfContent(content.getEncodedGsocKey());
            viewCountLiveData.addSource(viewCountLiveData2, result -> {
                if (result != null && result.isFinal()) {
                    viewCountLiveData.removeSource(viewCountLiveData2);
                    if (result.isSuccess() && !StringUtils.isEmpty(result.getData())) {
                        int count = 0;
                        try {
                            // A non-numeric response leaves count at 0, which the check below
                            // rejects.
                            count = Integer.parseInt(result.getData());
                        } catch (NumberFormatException ignored) {
                        }
                        // E.g. a response of "42" for content showing 40 views posts 42; a
                        // response of "40" or "0" posts nothing.
                        if (count > 0 && count > content.getNumberOfViews()) {
                            viewCountLiveData.postValue(count);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCleared() {
        // Removing a source that is already detached is a no-op for MediatorLiveData, so these
        // calls are harmless after the chain has finished.
        zoomLiveData.removeSource(zoomFromRepoLiveData);
        htmlLiveData.removeSource(templateLiveData);
        super.onCleared();
    }

    /**
     * Every condition must hold: the session authorises Google ads, content exists and allows ads,
     * and its main keyword is not brand content, an event or an experts statement.
     */
    public boolean shouldGamAdsBeDisplayed() {
        return (SessionData.getUserAuthorisation() != null) &&
                (SessionData.getUserAuthorisation().isGoogleAdsAuthorised()) &&
                ((getGlobalConfigurationValue() == null) || (getGlobalConfigurationValue().isGamNativeEnabled())) &&
                ((getGlobalConfigurationValue() == null) || (getGlobalConfigurationValue().getNativeGamAdsSwitchOn())) &&
                (content != null) &&
                (content.getShouldAdsBeDisplayed()) &&
                !(ContentUtils.isBrandContent(content.getMainKeyword())) &&
                !(ContentUtils.isEvent(content.getMainKeyword())) &&
                !ContentUtils.isExpertsStatement(content.getMainKeyword());
    }

    /**
     * Tagging needs a user path; without one the call does nothing.
     */
    public void tagSuggestionOpening(@NonNull ContentLight contentLight) {
        if (userPath != null) {
            AnalyticsHelper.Content.tagSuggestionOpening(userPath, contentLight.getUrl());
        }
    }

    public void tagSuggestionShown(ContentLight contentLight) {
        if (userPath != null && contentLight != null && !suggestedContentDisplayTagged) {
            AnalyticsHelper.Content.tagSuggestionShown(userPath, contentLight.getUrl());
            suggestedContentDisplayTagged = true;
        }
    }

    /**
     * Exposes the Didomi helper's consent state rather than anything held in this view model.
     */
    public LiveData<Boolean> adPurposesAuthorized() {
        return DidomiHelper.adPurposesAuthorizedLiveData();
    }

    /**
     * Returns the literal text "null" when a loaded global configuration has the web-view GAM
     * switch off; with no configuration loaded, the ad repository's value is returned as is.
     */
    @NonNull
    public String getAdConfigurationValue() {
        if (globalConfigurationRepository.getGlobalConfigurationValue() != null && !globalConfigurationRepository.getGlobalConfigurationValue().getWebViewGamAdsSwitchOn()) {
            return "null";
        }
        return adConfigurationRepository.getAdConfigurationValue();
    }

    @Nullable
    public ContentBase getContent() {
        return content;
    }

    @Nullable
    public List<WebMenu> getElectionMenus() {
        return electionMenus;
    }

    public LiveData<ResourceBase<GlobalConfiguration>> getGlobalConfiguration() {
        return globalConfigurationRepository.getGlobalConfiguration();
    }

    @Nullable
    public GlobalConfiguration getGlobalConfigurationValue() {
        return globalConfigurationRepository.getGlobalConfigurationValue();
    }

    @NonNull
    public LiveData<String> getHtmlLiveData() {
        return htmlLiveData;
    }

    /**
     * Each call asks the suggestion helper again, passing the user path, current content and the
     * list given to the constructor.
     */
    @NonNull
    public LiveData<ContentLight> getSuggestedContent() {
        return suggestionHelper.getSuggestion(userPath, content, contentListForSuggestion);
    }

    @NonNull
    public LiveData<Integer> getViewCount() {
        return viewCountLiveData;
    }

    @NonNull
    public LiveData<Float> getZoom() {
        return zoomLiveData;
    }

    public boolean isCommentsActivatedOnContent() {
        return content != null && content.getAreCommentsAllowed();
    }

    @NonNull
    public LiveData<Boolean> isUserConnectedLiveData() {
        return isUserConnectedLiveData;
    }

    public LiveData<Boolean> shouldHideSubscriptionButton() {
        return userCapabilitiesHelper.shouldPromoteInAppButton();
    }

    /**
     * The analytics event receives the helper's contentAlreadyAddedInStorage answer, read at the
     * moment of tagging, together with the content's relative URL; null content tags nothing.
     */
    public void tagContentAddedToReadLaterList(@Nullable ContentBase content) {
        if (content != null) {
            AnalyticsHelper.tagClickOnReadLaterInContentDetail(readLaterHelper.contentAlreadyAddedInStorage(content), content.getRelativeUrl());
        }
    }

    /**
     * Same as the method above but for related-content items, which are identified by their URL
     * rather than a relative URL.
     */
    public void tagRelatedContentAddedToReadLaterList(@Nullable ContentLight content) {
        if (content != null) {
            AnalyticsHelper.tagClickOnReadLaterInRelatedContent(readLaterHelper.contentAlreadyAddedInStorage(content), content.getUrl());
        }
    }
}
