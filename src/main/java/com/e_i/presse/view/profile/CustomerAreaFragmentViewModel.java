/*
 * Builds the flat list of customer-area menu rows from the web menu repository and reports logout
 * progress to the view. The constructor calls loadMenu at once, which adds the repository's
 * LiveData as a source of menuListLiveData. When a result is final, successful and not empty, its
 * groups are flattened into parent rows, the child rows that qualify and a separator after each
 * parent. Every non-null result, whether still loading, failed or done, is also posted to
 * initialLoadStateLiveData inside an Event. logoutUser feeds logoutLiveData the same way, and the
 * nested item classes supply the content comparison that the adapter's DiffUtil callback uses.
 */
package com.e_i.presse.view.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.menu.WebMenuGroup;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.WebMenuRepository;

import java.util.ArrayList;
import java.util.List;

public class CustomerAreaFragmentViewModel extends ViewModel {
    /**
     * Written only when a final, successful load returns at least one group, so a failed or empty
     * load leaves the previously posted list in place.
     */
    private MediatorLiveData<List<CustomerAreaItem>> menuListLiveData;
    private MediatorLiveData<ResourceBase> logoutLiveData;
    /**
     * Receives every non-null menu load state, including intermediate ones, each wrapped in a new
     * Event.
     */
    private MutableLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private WebMenuRepository webMenuRepository;
    private UserRepository userRepository;

    /**
     * Only menus whose URL starts with the customer-area prefix, or equals the newsletter or
     * logout URL exactly, are kept; the customer-area home URL is left out of the list.
     */
    private static final String CUSTOMER_AREA_PATH = "/espace-client";
    private static final String CUSTOMER_AREA_HOME_URL = "/espace-client/accueil";
    private static final String NEWSLETTER_PATH = "/e-services/newsletter-alerte";
    private static final String LOGOUT_URL = "/e-services/Logout";

    public CustomerAreaFragmentViewModel(WebMenuRepository webMenuRepository, UserRepository userRepository) {
        this.webMenuRepository = webMenuRepository;
        this.userRepository = userRepository;
        this.menuListLiveData = new MediatorLiveData<>();
        this.logoutLiveData = new MediatorLiveData<>();
        this.initialLoadStateLiveData = new MutableLiveData<>();

        // The menu request starts when the ViewModel is created; each later loadMenu call adds the
        // LiveData returned by the repository as another source of the same mediator.
        loadMenu();
    }



    /**
     * An empty URL fails this check, so "/espace-client/commandes" passes, while
     * "/e-services/newsletter" fails because the newsletter URL must match exactly.
     */
    private boolean isMenuOfCustomerArea(String menuUrl){
        return !StringUtils.isEmpty(menuUrl ) && (menuUrl.startsWith(CUSTOMER_AREA_PATH) || menuUrl.equals(NEWSLETTER_PATH) || menuUrl.equals(LOGOUT_URL));
    }

    public void loadMenu(){

        LiveData<ResourceBase<List<WebMenuGroup>>> listLiveData = webMenuRepository.getMenuForCustomerArea();

        menuListLiveData.addSource(listLiveData, new Observer<ResourceBase<List<WebMenuGroup>>>(){

            @Override
            public void onChanged(@Nullable ResourceBase<List<WebMenuGroup>> listResourceBase) {
                // A null result is ignored completely, so it updates neither the menu list nor the
                // load state.
                if (listResourceBase != null) {

                    //Chargement terminé
                    if(listResourceBase.isFinal()){
                        //et c'est un succès
                        if(listResourceBase.isSuccess() && !listResourceBase.getData().isEmpty() ){

                            // The list is rebuilt from scratch for each successful result, so row
                            // order follows group order and then menu order.
                            List<CustomerAreaItem> list = new ArrayList<>();
                            //On parcourt les groupes de menus
                            for(WebMenuGroup webMenuItemGroup : listResourceBase.getData()){
                                if(webMenuItemGroup != null){

                                    //On parcourt la liste des sous-items
                                    for(WebMenu webMenu : webMenuItemGroup.getMenuList()){
                                        // A parent is kept when its URL is not the home URL and is
                                        // either empty or a customer-area URL. A child is kept
                                        // only when its own URL passes isMenuOfCustomerArea, so an
                                        // empty URL is allowed for a parent but not for a child.
                                        // Example: a parent with an empty URL and children
                                        // "/espace-client/profil" and "/autre" gives three rows:
                                        // the parent, one sub-item and a separator.
                                        if(webMenu != null){
                                            //On ajoute que les menus de cette rubriques
                                            if(!webMenu.getUrl().equals(CUSTOMER_AREA_HOME_URL) && (StringUtils.isEmpty(webMenu.getUrl()) || isMenuOfCustomerArea(webMenu.getUrl()))){
                                                //On ajoute le parent
                                                list.add(new CustomerAreaMenuItem(webMenu));

                                                //On ajoute les enfants
                                                if(!webMenu.getSubMenuList().isEmpty()){
                                                    for(WebMenu subMenu : webMenu.getSubMenuList()){
                                                        if(subMenu != null && isMenuOfCustomerArea(subMenu.getUrl())){
                                                            list.add(new CustomerAreaSubMenuItem(subMenu));
                                                        }
                                                    }
                                                }

                                                //On ajoute le separateur
                                                list.add(new SeparatorItem());
                                            }
                                        }
                                    }
                                }
                            }
                            // postValue lets the list be published from whatever thread the
                            // repository delivers on; the adapter then diffs it against the
                            // previous list.
                            menuListLiveData.postValue(list);
                        }
                    }

                    initialLoadStateLiveData.postValue(new Event<>(listResourceBase));
                }

            }

        });
    }

    public void logoutUser(){
        // Each call starts a separate logout request and adds its LiveData as a new source of
        // logoutLiveData.
        final LiveData<ResourceBase<String>> liveData = userRepository.logoutUser();

        logoutLiveData.addSource(liveData, new Observer<ResourceBase<String>>(){

            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResource) {
                if (stringResource != null) {
                    if(stringResource.isFinal()){
                        // Once the state is final the source is detached, so this request sends no
                        // more updates; the final value is still posted on the next line.
                        logoutLiveData.removeSource(liveData);
                    }
                    logoutLiveData.postValue(stringResource);
                }
            }

        });
    }

    public LiveData<Event<ResourceBase>> getInitialLoadState() {
        return initialLoadStateLiveData;
    }

    public LiveData<ResourceBase> getLogout() {
        return logoutLiveData;
    }

    public MediatorLiveData<List<CustomerAreaItem>> getMenuListLiveData() {
        return menuListLiveData;
    }


    /**
     *
     * Classe qui encapsulera le WebMenu pour utilisé avec le DiffUtil
     */
    public static class CustomerAreaItem{
        /**
         * The base comparison always reports contents as different, so any item type that does not
         * override it is rebound on every diff.
         */
        public boolean areContentTheSame(CustomerAreaItem newMenu){
            return false;
        }
    }

    public static class CustomerAreaMenuItem extends CustomerAreaItem{
        final WebMenu menu;

        public CustomerAreaMenuItem(WebMenu menu){
            this.menu = menu;
        }

        @Override
        public boolean areContentTheSame(CustomerAreaItem newMenu) {
            if (newMenu instanceof CustomerAreaMenuItem){
                CustomerAreaMenuItem newMenuItem = (CustomerAreaMenuItem) newMenu;
                // Two menu items match when title, URL, style and submenu list are all equal.
                // Because a sub-item is also a CustomerAreaMenuItem, it passes this instanceof
                // test. Anything else, such as a separator, falls through to the base result,
                // false.
                return menu.getTitle().equals(newMenuItem.menu.getTitle()) &&
                        menu.getUrl().equals(newMenuItem.menu.getUrl()) &&
                        menu.getStyle().equals(newMenuItem.menu.getStyle()) &&
                        menu.getSubMenuList().equals(newMenuItem.menu.getSubMenuList());
            }
            return super.areContentTheSame(newMenu);
        }
    }

    /**
     * Adds no fields or checks of its own; the separate class is what lets the adapter give these
     * rows the second-level view type.
     */
    public static class CustomerAreaSubMenuItem extends CustomerAreaMenuItem{
        public CustomerAreaSubMenuItem(WebMenu menu) {
            super(menu);
        }

        @Override
        public boolean areContentTheSame(CustomerAreaItem newMenu) {
            return super.areContentTheSame(newMenu);
        }
    }

    public static class SeparatorItem extends CustomerAreaItem{
        @Override
        public boolean areContentTheSame(CustomerAreaItem newMenu) {
            // Separators hold no data, so any two of them are equal in content.
            return true;
        }
    }

    /**
     *
     * Factory qui permet de créer le ViewModel
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        /**
         * Both repositories are read from the application once, when the factory is built, and are
         * shared by every ViewModel it creates.
         */
        private final WebMenuRepository webMenuRepository;
        private final UserRepository userRepository;

        public Factory(@NonNull BaseApplication application) {
            webMenuRepository = application.getWebMenuRepository();
            userRepository = application.getUserRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked; the factory returns a
            // CustomerAreaFragmentViewModel cast to T.
            return (T) new CustomerAreaFragmentViewModel(webMenuRepository, userRepository);
        }
    }
}
