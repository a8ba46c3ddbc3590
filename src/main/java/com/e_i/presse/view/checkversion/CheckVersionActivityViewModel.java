/*
 * Keeps the version state for the check version screen and exposes its message, state and URL. Its
 * constructor is private, so it is built only through Factory.
 */
package com.e_i.presse.view.checkversion;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.ApplicationVersionState;

public class CheckVersionActivityViewModel extends ViewModel {

    private final ApplicationVersionState state;

    private CheckVersionActivityViewModel(ApplicationVersionState state) {
        this.state = state;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ApplicationVersionState state;

        public Factory(ApplicationVersionState state) {
            this.state = state;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a CheckVersionActivityViewModel with the state
            // given to the factory.
            return (T) new CheckVersionActivityViewModel(state);
        }
    }

    public String getMessage(){
        return this.state.getMessage();
    }

    public ApplicationVersionState.State getState(){
        return this.state.getState();
    }

    public String getUrl(){
        return this.state.getUrl();
    }

}
