/*
 * Supplies the view model behind the gallery detail screen as a thin subclass of the shared native
 * view model. It adds no items to the list, always puts the ad before the standfirst, and reports
 * a bounce through analytics when a related piece of content is opened. A nested Factory, the only
 * path to an instance, reads the repositories and helpers from the application once and pairs them
 * with the content, its list and the user path.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.List;

class GalleryDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Private, so the fragment gets an instance only through Factory and ViewModelProvider, which
     * keeps it for as long as the fragment's view model store lives.
     */
    private GalleryDetailFragmentViewModel(ContentRepository contentRepository,
                                           ZoomRepository zoomRepository,
                                           ContentBase content,
                                           List<ContentLight> contentList,
                                           ReadLaterHelper readLaterHelper,
                                           UserRepository userRepository,
                                           GlobalConfigurationRepository globalConfigurationRepository,
                                           UserCapabilitiesHelper userCapabilitiesHelper,
                                           SuggestionHelper suggestionHelper, UserPath userPath) {
        super(contentRepository,
            zoomRepository,
            content,
            contentList,
            readLaterHelper,
            userRepository,
            globalConfigurationRepository,
            userCapabilitiesHelper,
            suggestionHelper, userPath);

    }

    /**
     * Gallery content contributes nothing extra to fullList, which is left as given.
     */
    @Override
    public void addSpecificityOfContent(List<NativeItem> fullList) {
    }

    /**
     * Answers true whatever the content.
     */
    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        return true;
    }

    /**
     * A null relatedContent is ignored. Otherwise its URL is sent as a multimedia bounce tag; for
     * example, opening a related article tags that article's URL.
     */
    @Override
    public void tagRelatedContentOpening(ContentLight relatedContent) {
        if (relatedContent != null) {
            AnalyticsHelper.Multimedia.tagBounceOnArticle(relatedContent.getUrl());
        }
    }

    /**
     * The dependencies are read from the application in the constructor, not in create. Each view
     * model it makes therefore receives the instances that existed when the factory was built.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final ContentRepository contentRepository;
        @NonNull
        private final ZoomRepository zoomRepository;
        @NonNull
        private final ReadLaterHelper readLaterHelper;
        @NonNull
        private final ContentBase content;
        private final List<ContentLight> contentList;
        @NonNull
        private final UserRepository userRepository;
        @NonNull
        private final GlobalConfigurationRepository globalConfigurationRepository;
        @NonNull
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        @NonNull
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;

        public Factory(@NonNull BaseApplication app, @NonNull ContentBase content, List<ContentLight> contentList, UserPath path) {
            this.contentRepository = app.getContentRepository();
            this.zoomRepository = app.getZoomRepository();
            this.readLaterHelper = app.getReadLaterHelper();
            this.userRepository = app.getUserRepository();
            this.globalConfigurationRepository = app.getGlobalConfigurationRepository();
            this.userCapabilitiesHelper = app.getUserCapabilitiesHelper();
            this.suggestionHelper = app.getSuggestionHelper();
            this.content = content;
            this.contentList = contentList;
            this.path = path;
        }

        /**
         * Every call builds a GalleryDetailFragmentViewModel regardless of modelClass. The
         * unchecked cast is only sound when that class or a supertype is asked for, which is what
         * the fragment's createViewModel does.
         */
        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new GalleryDetailFragmentViewModel(contentRepository,zoomRepository,content, contentList,readLaterHelper,userRepository,globalConfigurationRepository,userCapabilitiesHelper,suggestionHelper,path);
        }
    }

}
