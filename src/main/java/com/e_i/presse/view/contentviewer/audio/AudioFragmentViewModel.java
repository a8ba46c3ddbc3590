/*
 * Holds the Audio shown by AudioFragment in a MutableLiveData, so the fragment observes it and the
 * value survives configuration changes. The view model has no no-argument constructor, so the
 * nested Factory carries the audio into it. The fragment builds the Factory with its audio field
 * and passes it to ViewModelProvider, which calls create only when no view model exists yet.
 */
package com.e_i.presse.view.contentviewer.audio;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.editorial.content.Audio;

class AudioFragmentViewModel extends ViewModel {

    // region ------------------------------------------------------------------------------------------------------
    // Members

    private MutableLiveData<Audio> audio;

    // endregion ---------------------------------------------------------------------------------------------------

    // region ------------------------------------------------------------------------------------------------------
    // Lifecycle

    public AudioFragmentViewModel(Audio audio) {
        super();

        // Observable
        this.audio = new MutableLiveData<>();

        // We save the content to modify
        this.audio.postValue(audio);
    }

    // endregion ---------------------------------------------------------------------------------------------------

    // region ------------------------------------------------------------------------------------------------------
    // Getter

    /**
     * Getter
     */
    public MutableLiveData<Audio> getAudio() {
        // The mutable instance itself is returned, so any holder can post a different audio, which
        // active observers then receive.
        return audio;
    }

    // endregion ---------------------------------------------------------------------------------------------------

    // region ------------------------------------------------------------------------------------------------------
    // Factory

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        // region --------------------------------------------------------------------------------------------------
        // Members

        private final Audio audio;

        // endregion -----------------------------------------------------------------------------------------------

        public Factory(Audio audio) {
            super();

            this.audio = audio;
        }

        // region --------------------------------------------------------------------------------------------------
        // ViewModelProvider.NewInstanceFactory overridden method

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and an AudioFragmentViewModel is always built. The unchecked
            // cast only holds when that class, or a supertype of it, is requested.
            return (T) new AudioFragmentViewModel(audio);
        }

        // endregion -----------------------------------------------------------------------------------------------

    }

    // endregion ---------------------------------------------------------------------------------------------------

}
