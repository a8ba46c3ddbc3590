/*
 * Backs the horizontal menu screen. It loads the menu list for the selected front page, keeps only
 * the menus whose date window contains the current time, and republishes the result in the same
 * loading, success or error state. It also loads the global configuration once and remembers the
 * last selected tab position, bounded by the last menu count. It decides whether ads may be shown
 * and forwards click and swipe events to analytics. Instances come only from the nested Factory,
 * which pulls the repositories and the user helper from the application.
 */
package com.e_i.presse.view.horizontalmenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.MenuRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MenuContentFragmentViewModel extends ViewModel {
  private final MenuRepository menuRepository;
  private final ScreenLayoutRepository screenLayoutRepository;
  /**
   * Filled once by loadGlobalConfiguration; it stays empty until the repository emits a final
   * resource.
   */
  private final MediatorLiveData<GlobalConfiguration> globalConfiguration;
  private final GlobalConfigurationRepository globalConfigurationRepository;
  private final UserCapabilitiesHelper userCapabilitiesHelper;

  /**
   * Fed by every refreshMenu call; it never holds the repository's own resource, only a rebuilt
   * one carrying the filtered list.
   */
  private final MediatorLiveData<ResourceBase<List<MenuBase>>> menuLiveData;

  private int lastPosition;
  /**
   * One more than the size of the last non-empty menu list received, counted before date
   * filtering; it starts at 1.
   */
  private int menuSize;
  /**
   * Example: a list of 4 menus gives menuSize 5, so setLastPosition accepts positions 0 to 4.
   */
  private void setMenuSize(int menuSizeIn) {
    menuSize = menuSizeIn + 1;
  }

  private void loadGlobalConfiguration() {
    LiveData<ResourceBase<GlobalConfiguration>> globalConfigurationInstance = globalConfigurationRepository.getGlobalConfiguration();
    // Emissions that are not final are ignored, so observers of getGlobalConfiguration receive a
    // single value.
    globalConfiguration.addSource(globalConfigurationInstance, globalConfigurationResourceBase -> {
      if (globalConfigurationResourceBase != null && globalConfigurationResourceBase.isFinal()) {
        // Once the source is detached, later updates from the repository no longer reach this
        // mediator.
        globalConfiguration.removeSource(globalConfigurationInstance);
        globalConfiguration.postValue(globalConfigurationResourceBase.getData());
      }
    });
  }

  public void refreshMenu() {
    // The front page is read at call time, so calling again after the selection changes adds a new
    // source for the new page.
    LiveData<ResourceBase<List<MenuBase>>> liveData = menuRepository.getHorizontalMenu(screenLayoutRepository.getSelectedFrontPageValue());
    menuLiveData.addSource(liveData, new Observer<ResourceBase<List<MenuBase>>>() {
      @Override
      public void onChanged(@Nullable ResourceBase<List<MenuBase>> resource) {
        if (resource != null) {
          if (resource.isFinal()) {
            // The source is detached once the request has settled, yet this final value is still
            // filtered and posted below.
            menuLiveData.removeSource(liveData);
          }
          // On ne garde que les menus dont la date de début est dans le passé
          // et la date de fin dans le futur.
          List<MenuBase> filteredMenus = new ArrayList<>();
          if (resource.getData() != null && resource.getData().size() > 0) {
            for (MenuBase menu : resource.getData()) {
              Date currentDate = new Date();
              // A null date leaves that side open; because before and after are strict, a start or
              // end date exactly equal to now excludes the menu.
              if (((menu.getStartDate() == null || menu.getStartDate().before(currentDate))
                  && (menu.getEndDate() == null || menu.getEndDate().after(currentDate)))) {
                filteredMenus.add(menu);
              }
            }
            // Null or empty data leaves menuSize unchanged.
            setMenuSize(resource.getData().size());
          }
          ResourceBase<List<MenuBase>> finalResource;
          // The rebuilt resource keeps the original state: success stays success, error keeps its
          // message and return code, and any other state becomes loading; with null or empty data
          // the list is empty rather than null.
          if (resource.isSuccess()) {
            finalResource = new ResourceSuccess<>(filteredMenus);
          } else if (resource.isError()) {
            // The cast relies on isError being true only for ResourceError instances.
            ResourceError<List<MenuBase>> error = (ResourceError<List<MenuBase>>) resource;
            finalResource = new ResourceError<>(error.message, error.returnCode, filteredMenus);
          } else {
            finalResource = new ResourceLoading<>(filteredMenus);
          }
          // postValue hands the value to the main thread later, so observers do not see it
          // synchronously.
          menuLiveData.postValue(finalResource);
        }
      }
    });
  }

  public void setLastPosition(int position) {
    // An out-of-range position is dropped silently and the previous one is kept; before any menu
    // arrives, only 0 is accepted.
    if (position >= 0 && position < menuSize) {
      lastPosition = position;
    }
  }

  public boolean shouldAdsBeDisplayed() {
    // Ads are allowed when the configuration is not loaded yet or its native ad switch is on, and
    // the user helper must agree in both cases; this reads the repository's current value, not the
    // globalConfiguration mediator.
    return (globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn())
            && userCapabilitiesHelper.shouldAdsBeDisplayed();
  }

  //region constructor, factory and getters to/of variables
  public static class Factory extends ViewModelProvider.NewInstanceFactory {
    private final MenuRepository menuRepository;
    private final ScreenLayoutRepository screenLayoutRepository;
    private final GlobalConfigurationRepository globalConfigurationRepository;
    private final UserCapabilitiesHelper userCapabilitiesHelper;

    public Factory(@NonNull BaseApplication application) {
      menuRepository = application.getMenuRepository();
      screenLayoutRepository = application.getScreenLayoutRepository();
      globalConfigurationRepository = application.getGlobalConfigurationRepository();
      userCapabilitiesHelper = application.getUserCapabilitiesHelper();
    }

    /**
     * The requested class is ignored; this factory always builds a MenuContentFragmentViewModel.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      //noinspection CastToConcreteClass
      return (T) new MenuContentFragmentViewModel(menuRepository, screenLayoutRepository,
                                                  globalConfigurationRepository, userCapabilitiesHelper);
    }
  }

  private MenuContentFragmentViewModel(MenuRepository menuRepository, ScreenLayoutRepository screenLayoutRepository, GlobalConfigurationRepository globalConfigurationRepository,
      UserCapabilitiesHelper userCapabilitiesHelper) {
    this.menuRepository = menuRepository;
    this.screenLayoutRepository = screenLayoutRepository;
    this.globalConfigurationRepository = globalConfigurationRepository;
    this.userCapabilitiesHelper = userCapabilitiesHelper;
    // Both mediators must exist before loadGlobalConfiguration runs, since it adds a source to
    // globalConfiguration.
    menuLiveData = new MediatorLiveData<>();
    globalConfiguration = new MediatorLiveData<>();
    // menuSize becomes 1, so position 0 is valid before the first menu list arrives.
    setMenuSize(0);
    lastPosition = 0;
    loadGlobalConfiguration();
  }

  public LiveData<GlobalConfiguration> getGlobalConfiguration() {
    return globalConfiguration;
  }

  public int getLastPosition() {
    return lastPosition;
  }

  public LiveData<ResourceBase<List<MenuBase>>> getMenu() {
    return menuLiveData;
  }

  /**
   * Delegates straight to the repository; no filtering happens here.
   */
  public LiveData<FrontPageLayout> getSelectedFrontPageLiveDate() {
    return screenLayoutRepository.getSelectedFrontPage();
  }

  public LiveData<Boolean> shouldSubscribeButtonBeDisplayed() {
    return userCapabilitiesHelper.shouldPromoteInAppButton();
  }
  //endregion

  //region tag functions
  public void tagClick(@NonNull String destinationMenuTitle, @NonNull String destinationMenuUrl,
                @NonNull String sourceUrl) {
    // The tag methods only forward to AnalyticsHelper.Home and keep no state.
    AnalyticsHelper.Home.tagHorizontalMenuClick(destinationMenuTitle, destinationMenuUrl, sourceUrl);
  }

  public void tagClickOnConnectionButton() {
    AnalyticsHelper.Home.tagAppBarConnectButton();
  }

  public void tagClickOnCustomerAreaButton() {
    AnalyticsHelper.Home.tagAppBarCustomerAreaButton();
  }

  public void tagSwipe(@NonNull String destinationMenuTitle, @NonNull String destinationMenuUrl, @NonNull String sourceUrl) {
    AnalyticsHelper.Home.tagSwipeToMenu(destinationMenuTitle, destinationMenuUrl, sourceUrl);
  }
  //endregion
}
