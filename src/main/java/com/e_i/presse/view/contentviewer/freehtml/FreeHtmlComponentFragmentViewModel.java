/*
 * Supplies one URL to an HTML component screen as observable data. The nested Factory captures the
 * URL, and the view model it builds posts that URL into the LiveData returned by getUrl.
 */
package com.e_i.presse.view.contentviewer.freehtml;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

class FreeHtmlComponentFragmentViewModel extends ViewModel {

    private MutableLiveData<String> url = new MutableLiveData<>();

    public LiveData<String> getUrl() {
        return url;
    }

    private FreeHtmlComponentFragmentViewModel(String componentUrl){
        // postValue hands the value to the main thread later, so getUrl().getValue() can still be
        // null right after construction; observers get the URL once it is dispatched.
        this.url.postValue(componentUrl);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final String url;

        public Factory(String url){
            this.url = url;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FreeHtmlComponentFragmentViewModel(url);
        }
    }

}
