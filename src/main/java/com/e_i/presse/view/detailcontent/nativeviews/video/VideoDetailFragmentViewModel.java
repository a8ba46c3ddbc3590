/*
 * View model for video detail content that keeps the native detail behaviour, adds no items of its
 * own, always places the ad before the standfirst and tags related-content opens as multimedia
 * bounces. Instances can only be built through Factory. Factory collects the repositories and
 * helpers from the application, along with the content, content list and user path it is given. It
 * passes them to the private constructor when ViewModelProvider asks for a model.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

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

class VideoDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

	/**
	 * Private so that every instance goes through Factory.
	 */
	private VideoDetailFragmentViewModel(ContentRepository contentRepository, ZoomRepository zoomRepository, ContentBase content, List<ContentLight> contentList, ReadLaterHelper readLaterHelper, UserRepository userRepository, GlobalConfigurationRepository globalConfigurationRepository, UserCapabilitiesHelper userCapabilitiesHelper, SuggestionHelper suggestionHelper, UserPath path) {
		super(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
	}

	@Override
	public void addSpecificityOfContent(List<NativeItem> items) {

	}

	@Override
	public boolean shouldAdBeDisplayedBeforeStandFirst() {
		// Always true for video, whatever the content.
		return true;
	}

	@Override
	public void tagRelatedContentOpening(ContentLight relatedContent) {
		// Null related content is skipped; otherwise its URL is tagged as a bounce through the
		// multimedia analytics helper.
		if (relatedContent != null) {
			AnalyticsHelper.Multimedia.tagBounceOnArticle(relatedContent.getUrl());
		}
	}

	public static class Factory extends ViewModelProvider.NewInstanceFactory {

		private final ContentRepository contentRepository;

		private final ZoomRepository zoomRepository;

		private final ReadLaterHelper readLaterHelper;

		private final ContentBase content;

		private final List<ContentLight> contentList;

		private final UserRepository userRepository;

		private final GlobalConfigurationRepository globalConfigurationRepository;

		private final UserCapabilitiesHelper userCapabilitiesHelper;

		private final SuggestionHelper suggestionHelper;

		private final UserPath path;

		/**
		 * Dependencies are read from the application once, here, and reused by every create call;
		 * content and contentList are kept as passed.
		 */
		public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, UserPath path) {
			this.contentRepository = application.getContentRepository();
			this.zoomRepository = application.getZoomRepository();
			this.readLaterHelper = application.getReadLaterHelper();
			this.content = content;
			this.contentList = contentList;
			this.userRepository = application.getUserRepository();
			this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
			this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
			this.suggestionHelper = application.getSuggestionHelper();
			this.path = path;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
			VideoDetailFragmentViewModel viewModel = new VideoDetailFragmentViewModel(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
			// Unchecked cast: modelClass is ignored and a VideoDetailFragmentViewModel is always
			// returned, so callers must request that class, as createViewModel does.
			return (T) viewModel;
		}
	}
}
