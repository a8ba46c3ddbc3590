/*
 * Computes the URL that the video fragment loads and exposes it as LiveData. The URL gets two
 * extra path segments, "gdprconsentstring" and the consent string, only when the content is a
 * Video whose provider equals DIGITEKA_PROVIDER and the session authorisation has a non-empty
 * encoded consent string. For example, a source ending in /v1 with consent ABC ends in
 * /v1/gdprconsentstring/ABC. If building the URL throws any exception, the raw source is used
 * instead.
 */
package com.e_i.presse.view.contentviewer.video;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.core.utils.StringUtils;

class VideoFragmentViewModel extends ViewModel {

    private static final String DIGITEKA_PROVIDER = "digiteka";

	private MutableLiveData<String> url = new MutableLiveData<>();
	
    private VideoFragmentViewModel(ContentBase content) {
        if(content instanceof Video){
            Video video = (Video)content;
            String url = video.getSource();
            if (video.getProvider().equals(DIGITEKA_PROVIDER)
                    && SessionData.getUserAuthorisation() != null
                    && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getEncodedConsentString())) {
                try {
                    url = Uri.parse(url).buildUpon()
                            .appendPath("gdprconsentstring")
                            .appendPath(SessionData.getUserAuthorisation().getEncodedConsentString())
                            .build()
                            .toString();
                } catch (Exception e) {
                    url = video.getSource();
                }
            }
            // postValue delivers the value later on the main thread, so it reaches the fragment's
            // observer. Content that is not a Video never gets a value.
            this.url.postValue(url);
        }
        this.contentBase = content;
    }

    public ContentBase getContent() {
        return contentBase;
    }

    private ContentBase contentBase;
	
    public LiveData<String> getUrl(){ return url; }

    /**
     * Ignores modelClass and always builds a VideoFragmentViewModel for the given content.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ContentBase contentBase;

        public Factory(ContentBase contentBase) { this.contentBase = contentBase; }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VideoFragmentViewModel(this.contentBase);
        }
    }
}
