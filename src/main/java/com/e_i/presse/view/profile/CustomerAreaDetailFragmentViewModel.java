/*
 * Holds the WebMenu for the detail screen, derives the URL the WebView loads from it, and forwards
 * the shared consent JavaScript LiveData. The Factory exists because the view model needs the menu
 * passed to its constructor.
 */
package com.e_i.presse.view.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.utils.CustomerAreaUtils;

class CustomerAreaDetailFragmentViewModel extends ViewModel {

    private final WebMenu menu;

    public CustomerAreaDetailFragmentViewModel(WebMenu menu) {
        this.menu = menu;
    }

    /**
     * Returns "" when there is no menu or its URL is empty. Otherwise returns the menu URL passed
     * through CustomerAreaUtils.getUrlOfCustomerAreaForApp.
     */
    public String getUrl() {
        if (menu != null) {
            String url = menu.getUrl();
            if (!StringUtils.isEmpty(url)) {
                return CustomerAreaUtils.getUrlOfCustomerAreaForApp(url);
            }
        }
        return "";
    }

    public LiveData<String> getConsentJavaScriptLiveData() {
        return DidomiHelper.getConsentJavaScriptLiveData();
    }

    public WebMenu getMenu() {
        return menu;
    }

    public static class Factory implements ViewModelProvider.Factory {

        private final WebMenu menu;

        public Factory(WebMenu menu) {
            this.menu = menu;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds this type whatever class is requested, so it should only be used to get
            // CustomerAreaDetailFragmentViewModel.
            return (T)new CustomerAreaDetailFragmentViewModel(menu);
        }
    }

}
