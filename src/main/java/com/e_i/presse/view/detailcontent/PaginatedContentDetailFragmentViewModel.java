/*
 * Keeps the content list and the last selected page for the paginated detail screen across view
 * recreation. The list is posted once at construction, and the position only accepts values within
 * the original list's size. Swipe tagging looks up the content at a page and reports its URL. A
 * nested factory passes the list and start position into the private constructor.
 */
package com.e_i.presse.view.detailcontent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;

import java.util.List;

class PaginatedContentDetailFragmentViewModel extends ViewModel {
    private MutableLiveData<List<ContentLight>> contents = new MutableLiveData<>();
    /**
     * The size captured at construction; it bounds setLastPosition.
     */
    private int contentSize;
    private int lastPosition;

    private PaginatedContentDetailFragmentViewModel(List<ContentLight> aContents, int initialPosition) {
        contentSize = aContents != null ? aContents.size() : 0;
        // The initial position is not bounds-checked, so -1 is kept as given.
        lastPosition = initialPosition;
        // postValue delivers later on the main thread, so getValue can still be null right after
        // construction, and tagSwipe does nothing until delivery.
        contents.postValue(aContents);
    }

    // region Getters

    public LiveData<List<ContentLight>> getContents() {
        return contents;
    }

    public int getLastPosition() {
        return lastPosition;
    }
    // endregion

    // region Setter
    public void setLastPosition(int newPos) {
        // Example: with 5 items, 5 is ignored and 4 is accepted.
        if (newPos >= 0 && newPos < contentSize) {
            lastPosition = newPos;
        }
    }
    // endregion

    public void tagSwipe(int newPosition) {
        List<ContentLight> contents = getContents().getValue();
        // Bounds are checked against the list currently held, not against contentSize.
        if(contents != null && newPosition >= 0 && newPosition < contents.size()) {
            ContentLight currentContent = contents.get(newPosition);
            if (currentContent != null) {
                AnalyticsHelper.Content.tagSwipeToArticle(currentContent.getUrl());
            }
        }
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final List<ContentLight> contents;
        private final int initialPosition;

        public Factory(List<ContentLight> contents, int initialPosition) {
            super();
            this.contents = contents;
            this.initialPosition = initialPosition;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PaginatedContentDetailFragmentViewModel(contents, initialPosition);
        }
    }
}
