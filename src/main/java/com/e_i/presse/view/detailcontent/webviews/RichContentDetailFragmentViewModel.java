/*
 * Renders rich-content HTML through the template helper and relays consent actions from the page.
 * getHtmlFromTemplateList casts the stored content to RichContent, so the Factory must be given
 * rich content or rendering throws ClassCastException. The consent methods only delegate to static
 * DidomiHelper calls, so this view model keeps no consent state of its own. The Factory gathers
 * application-wide dependencies and per-screen values and passes them to the private constructor.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.businessmodel.menu.WebMenuGroup;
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

import java.util.List;

class RichContentDetailFragmentViewModel extends WebContentDetailFragmentViewModel {

    /**
     * Available width from the Factory; it is forwarded unchanged to the rich-content template.
     */
    private int width;

    /**
     * The configuration argument is not used here. Unlike the restricted page, no essential-user
     * or paywall flag is computed or passed.
     */
    @Override
    public LiveData<String> getHtmlFromTemplateList(TemplateList templateList, GlobalConfiguration configuration, String selectedOptionText, WebMenuGroup selectedOptionGroup) {

        // Taboola is allowed when the global configuration is still null or its switch is on; for
        // example, a loaded configuration with the switch off gives false.
        boolean isTaboolaApproved = globalConfigurationRepository.getGlobalConfigurationValue() == null
                || globalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();

        // Here width precedes zoom, the reverse of the restricted template call; swapping two ints
        // would compile but render wrongly. The cast throws if the content is not RichContent.
        return templateHelper.getRichContentHtml(
                templateList,
                (RichContent) content,
                width,
                zoomRepository.getZoomValue(),
                userCapabilitiesHelper.handleAsSubscriber(),
                selectedOptionText,
                selectedOptionGroup,
                getAdConfigurationValue(),
                shouldGamAdsBeDisplayed(),
                isTablet,
                isTaboolaApproved
        );
    }

    /**
     * Private, so only Factory.create builds it. Width sits between contentList and
     * readLaterHelper, and adConfigurationRepository precedes templateHelper, matching the super
     * call's order.
     */
    private RichContentDetailFragmentViewModel(
            ContentRepository contentRepository,
            TemplateRepository templateRepository,
            ZoomRepository zoomRepository,
            UserRepository userRepository,
            GlobalConfigurationRepository globalConfigurationRepository,
            WebMenuRepository webMenuRepository,
            AdConfigurationRepository adConfigurationRepository,
            TemplateHelper templateHelper,
            ContentBase content,
            List<ContentLight> contentList,
            int width,
            ReadLaterHelper readLaterHelper,
            UserCapabilitiesHelper userCapabilitiesHelper,
            SuggestionHelper suggestionHelper,
            UserPath userPath,
            boolean isTablet){

        super(contentRepository,
                templateRepository,
                zoomRepository,
                userRepository,
                globalConfigurationRepository,
                webMenuRepository,
                adConfigurationRepository,
                templateHelper,
                content,
                contentList,
                readLaterHelper,
                userCapabilitiesHelper,
                suggestionHelper,
                userPath,
                isTablet);

        // Kept locally because the superclass constructor takes no width.
        this.width = width;
    }

    /**
     * Function called to retrieve the JS code to perform
     *
     * @return the javascript to execute. Will return null or empty if no JS has to be executed
     */
    public LiveData<String> getConsentJavaScriptLivaData() {
        // Returns the helper's LiveData directly; the fragment observes it and runs only non-empty
        // scripts, so null or empty means nothing to execute.
        return DidomiHelper.getConsentJavaScriptLiveData();
    }

    public void giveConsentTo(List<String> purposeIds, List<String> vendorIds ){
        // Grants consent for the purpose and vendor ids sent by the page's JavaScript interface;
        // the lists are passed through unchanged.
        DidomiHelper.authorize(purposeIds, vendorIds);
    }

    public void giveConsentToAll(){
        // Used when the user accepts everything from the consent notice in the web view.
        DidomiHelper.authorizeAll();
    }

    /**
     * Stores every dependency needed by the private constructor so ViewModelProvider can build it
     * without arguments.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentRepository contentRepository;
        private final TemplateRepository templateRepository;
        private final ZoomRepository zoomRepository;
        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final WebMenuRepository webMenuRepository;
        private final AdConfigurationRepository adConfigurationRepository;
        private final TemplateHelper templateHelper;
        private final ReadLaterHelper readLaterHelper;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final int width;
        private final boolean isTablet;

        /**
         * content is annotated non-null and, for rendering to work, must be RichContent;
         * dependencies are read from the application once, here.
         */
        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
            this.contentRepository = application.getContentRepository();
            this.templateRepository = application.getTemplateRepository();
            this.zoomRepository = application.getZoomRepository();
            this.userRepository = application.getUserRepository();
            this.globalConfigurationRepository= application.getGlobalConfigurationRepository();
            this.webMenuRepository = application.getWebMenuRepository();
            this.adConfigurationRepository = application.getAdConfigurationRepository();
            this.templateHelper = application.getTemplateHelper();
            this.readLaterHelper = application.getReadLaterHelper();
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.suggestionHelper = application.getSuggestionHelper();
            this.path = path;
            this.content = content;
            this.contentList = contentList;
            this.width = width;
            this.isTablet = isTablet;
        }

        /**
         * modelClass is ignored; this type is always returned through an unchecked cast, so asking
         * for another class fails where the result is used.
         */
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Creates a new instance per call, with arguments in the private constructor's order
            // (width after contentList).
            return (T) new RichContentDetailFragmentViewModel(
                    contentRepository,
                    templateRepository,
                    zoomRepository,
                    userRepository,
                    globalConfigurationRepository,
                    webMenuRepository,
                    adConfigurationRepository,
                    templateHelper,
                    content,
                    contentList,
                    width,
                    readLaterHelper,
                    userCapabilitiesHelper,
                    suggestionHelper,
                    path,
                    isTablet);
        }
    }
}
