/*
 * Thin view model that forwards the user's custom page layout to the screen layout repository. The
 * nested Factory takes the repository from the application and passes it to the private
 * constructor, so instances are obtained through ViewModelProvider with that factory.
 */
package com.e_i.presse.view.onboarding.mynews;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.repository.ScreenLayoutRepository;

class MyNewsOnBoardingViewModel extends ViewModel {
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        /**
         * Permettre son injection dans le Application Context en le stockant en interne.
         */
        private final ScreenLayoutRepository screenLayoutRepository;

        @SuppressLint("SyntheticAccessor")
        public Factory(@NonNull BaseApplication application) {
            this.screenLayoutRepository = application.getScreenLayoutRepository();
        }

        /**
         * Ignores modelClass and always builds a MyNewsOnBoardingViewModel, so it must only be
         * requested for that class.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MyNewsOnBoardingViewModel(this.screenLayoutRepository);
        }
    }

    private final ScreenLayoutRepository screenLayoutRepository;

    private MyNewsOnBoardingViewModel(ScreenLayoutRepository screenLayoutRepository) {
        this.screenLayoutRepository = screenLayoutRepository;
    }

    /**
     * Passes the layout to the repository as given, without any check; the fragment calls this
     * with a layout built from the keywords the user selected.
     */
    public void setUserCustomPage(ScreenLayout layout) {
        screenLayoutRepository.setUserCustomPage(layout);
    }
}
