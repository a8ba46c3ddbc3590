/*
 * Runs the app's main screen: a bottom navigation bar whose five items each own a fragment stack
 * held by a FragNavController, plus one router that turns callbacks from many screens and dialogs
 * into fragment pushes, pops, tab switches, dialogs or external launches. onCreate builds the
 * controller, the view model and its observers in a fixed order, and those observers react to
 * one-shot events for onboarding, version checks, election and rating prompts, consent, ad loading
 * and URL resolution. Links from deep links, in-app messages and content taps go through checkUrl,
 * which shows a loading overlay and asks the view model to classify the URL. The url result
 * observer then hides the overlay and dispatches on the result type. Most pushes go through
 * addFragmentToStack and most pops through popFragmentFromStack, and both recompute bottom bar
 * visibility from the new top fragment.
 */
package com.e_i.presse.view.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.arch.core.util.Function;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.entity.Entity;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuExternal;
import com.e_i.presse.businessmodel.menu.MenuLastContent;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.menu.MenuLocationList;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.extensions.ContextExtensionsKt;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.appsflyer.AppsFlyerConversionListener;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.checkversion.CheckVersionActivity;
import com.e_i.presse.view.citylist.CityMenuFragment;
import com.e_i.presse.view.citylist.keywordlist.CityKeywordFragment;
import com.e_i.presse.view.comment.CommentFragment;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.displaysettings.DisplaySettingsDialog;
import com.e_i.presse.view.common.displaysettings.DisplaySettingsFragment;
import com.e_i.presse.view.connection.CguFragment;
import com.e_i.presse.view.connection.ConnectionFragment;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.contentlist.ContentListWithToolbarFragment;
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalFragment;
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalWithToolbarFragment;
import com.e_i.presse.view.contentlist.byblock.headline.HeadlineFragment;
import com.e_i.presse.view.contentlist.byblock.mynews.MyNewsFragment;
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenFragment;
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenWithToolbarFragment;
import com.e_i.presse.view.contentlist.election.ElectionContentListFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityWithDataFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityWithoutDataFragment;
import com.e_i.presse.view.contentviewer.audio.AudioFragment;
import com.e_i.presse.view.contentviewer.freehtml.FreeHtmlComponentFragment;
import com.e_i.presse.view.contentviewer.gallery.GalleryFragment;
import com.e_i.presse.view.contentviewer.video.VideoFragment;
import com.e_i.presse.view.detailcontent.ContentDetailHolderFragment;
import com.e_i.presse.view.detailcontent.PaginatedContentDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.audio.AudioDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.gallery.GalleryDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.live.LiveDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.survey.SurveyDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.video.VideoDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.ArticleDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RestrictedDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichContentDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichLiveDetailFragment;
import com.e_i.presse.view.election.ElectionDialog;
import com.e_i.presse.view.election.ElectionNotificationFragment;
import com.e_i.presse.view.election.ElectionResultFragment;
import com.e_i.presse.view.election.ElectionSubTownFragment;
import com.e_i.presse.view.election.ElectionTownSearchFragment;
import com.e_i.presse.view.horizontalmenu.MenuContentFragment;
import com.e_i.presse.view.kiosk.KioskTabFragment;
import com.e_i.presse.view.kiosk.catalog.CatalogFragment;
import com.e_i.presse.view.kiosk.favoriteedition.FavoriteEditionSelectionFragment;
import com.e_i.presse.view.kiosk.library.LibraryFragment;
import com.e_i.presse.view.kiosk.librarymodification.LibraryModifcationFragment;
import com.e_i.presse.view.libramemoria.LibraMemoriaFragmentBase;
import com.e_i.presse.view.libramemoria.LibraMemoriaTabFragment;
import com.e_i.presse.view.menu.BurgerMenuFragment;
import com.e_i.presse.view.menu.viewitem.FormatType;
import com.e_i.presse.view.multimedia.MultimediaTabFragment;
import com.e_i.presse.view.onboarding.OnBoardingActivity;
import com.e_i.presse.view.onboarding.frontpages.FrontPageSelectionFragment;
import com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment;
import com.e_i.presse.view.pdfreader.PdfFormatReaderFragment;
import com.e_i.presse.view.profile.CustomerAreaDetailFragment;
import com.e_i.presse.view.profile.CustomerAreaFragment;
import com.e_i.presse.view.profile.UserModificationFragment;
import com.e_i.presse.view.pso.detail.PsoDetailFragment;
import com.e_i.presse.view.pso.detail.PsoPaginatedDetailFragment;
import com.e_i.presse.view.pso.search.PsoSearchFragment;
import com.e_i.presse.view.purchase.InAppPurchaseAccountFragment;
import com.e_i.presse.view.purchase.InAppPurchaseFragment;
import com.e_i.presse.view.purchase.InAppPurchaseHelpFragment;
import com.e_i.presse.view.purchase.InAppPurchaseRestorationFragment;
import com.e_i.presse.view.rate.AppreciateDialog;
import com.e_i.presse.view.rate.DontAppreciateDialog;
import com.e_i.presse.view.rate.RateDialog;
import com.e_i.presse.view.readlater.ReadLaterFragment;
import com.e_i.presse.view.search.SearchDialog;
import com.e_i.presse.view.search.SearchFragment;
import com.e_i.presse.view.settings.HistorySettingsFragment;
import com.e_i.presse.view.settings.SettingsFragment;
import com.e_i.presse.view.timeline.TimelineFragment;
import com.e_i.presse.view.utils.NavigationUtils;
import com.ei.utils.Log;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.evdarix.lib.pdfreader.PdfReader;
import com.ncapdevi.fragnav.FragNavController;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main application screen.
 * Contains the bottom navigation bar and the controller for the application fragments.
 */
public class MainActivity extends ActivityBase implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener,
        HeadlineFragment.Listener,
        ListByBlockFragmentBase.Listener,
        BurgerMenuFragment.Listener,
        ConnectionFragment.Listener,
        UserModificationFragment.Listener,
        CityMenuFragment.Listener,
        CityKeywordFragment.Listener,
        CatalogFragment.Listener,
        FragNavController.RootFragmentListener,
        ContentListFragmentListener,
        ArticleDetailFragment.Listener,
        RestrictedDetailFragment.Listener,
        RichContentDetailFragment.Listener,
        RichLiveDetailFragment.Listener,
        AudioDetailFragment.Listener,
        GalleryDetailFragment.Listener,
        LiveDetailFragment.Listener,
        SurveyDetailFragment.Listener,
        VideoDetailFragment.Listener,
        InAppPurchaseFragment.Listener,
        SettingsFragment.Listener,
        FrontPageSelectionFragment.Listener,
        NotificationSelectionFragment.Listener,
        CommentFragment.Listener,
        FreeHtmlComponentFragment.Listener,
        LibraryFragment.Listener,
        HistorySettingsFragment.Listener,
        ReadLaterFragment.Listener,
        CustomerAreaFragment.Listener,
        AppreciateDialog.Listener,
        DontAppreciateDialog.Listener,
        PdfReader.Listener,
        ElectionNotificationFragment.Listener,
        ElectionResultFragment.Listener,
        ElectionDialog.Listener,
        LibraryModifcationFragment.Listener,
        InAppPurchaseAccountFragment.Listener,
        InAppPurchaseRestorationFragment.Listener,
        ElectionTownSearchFragment.Listener,
        MenuContentFragment.Listener,
        LibraMemoriaFragmentBase.Listener,
        OneSignal.OSInAppMessageClickHandler,
        PsoSearchFragment.Listener,
        PsoDetailFragment.Listener {
    /* ------------------------------- Constants -------------------------------- */
    /* UI constants */
    private static final String LABEL_SEPARATOR = ";";                                              // Label separator for Dont Appreciate button click event
    // Each selected option's label is appended with LABEL_SEPARATOR after it in
    // userHasClickedOnSendButton, so the tagged string ends with the separator unless no option
    // was chosen.
    private static final String AD_OPTION_LABEL = "Publicite";                                      // Label key for Dont Appreciate button click event: Ads option
    private static final String TECHNICAL_OPTION_LABEL = "Technique";                               // Label key for Dont Appreciate button click event: Technical option
    private static final String DESIGN_OPTION_LABEL = "Ergonomie";                                  // Label key for Dont Appreciate button click event: Ergonomy option
    private static final String CONTENT_OPTION_LABEL = "Contenu";                                   // Label key for Dont Appreciate button click event: Content option
    private static final String MISCELLANEOUS_OPTION_LABEL = "Autre";                               // Label key for Dont Appreciate button click event: Miscellaneous option

    /* ----------------------------- Private attributes ------------------------- */
    /* UI components */
    @Nullable
    private BottomNavigationView bottomNavigationView;                                              // Bottom navigation bar view
    // Assigned only in handleBottomNavigationViewContent when the kiosk feature is active;
    // otherwise the kiosk item is removed from the bar and this stays null.
    @Nullable
    private CustomTextView kioskBadgeTextView;                                                      // Badge displayed on the bottom navigation bar for the Kiosk screen
    // Assigned only when a live news keyword URL is configured; otherwise the live news item is
    // removed and this stays null.
    @Nullable
    private CustomTextView liveBadgeTextView;                                                       // Badge displayed on the bottom navigation bar for the Live News screen
    // Made visible by checkUrl(String, String) and hidden again by the url result observer in
    // onCreate once the view model has classified the link.
    @Nullable
    private View loadingView;
    // Overlay under the status bar; onCreate sets its height to the status bar height because the
    // window content is laid out full screen behind the status bar.
    @Nullable
    private View statusBarView;

    /* Other private attributes */
    @Nullable
    private FragNavController controller;                                                           // Screen controller
    // Created in onCreate through a factory that receives the onboarding decision; many routing
    // methods call it without a null check, so they rely on onCreate having run first.
    @Nullable
    private MainActivityViewModel viewModel;                                                        // View model associated to the activity

    /* Bottom navigation bar menu options identifiers & fragment */
    private final int HOME_MENU_ID = R.id.home;                                                     // Home screen menu identifier
    // These ids are switched on in onNavigationItemSelected, which maps them to the root indices 0
    // (home), 1 (live news), 2 (MyNews), 3 (kiosk) and 4 (menu) that getRootFragment builds.
    private final int LIVE_NEWS_MENU_ID = R.id.timeline;                                            // Live News screen menu identifier
    private final int MYNEWS_MENU_ID = R.id.mynews;                                                 // MyNews screen menu identifier
    private final int KIOSK_MENU_ID = R.id.kiosk;                                                   // Kiosk screen menu identifier
    private final int MENU_MENU_ID = R.id.menu;                                                     // Menu screen menu identifier

    /* Booleans */
    private boolean shouldInterstitialAdBeDisplayed = true;                                         // Indicates if an interstitial ad should be displayed
    // One-shot switch: userHasClickedOnGoToKiosk sets it false so the kiosk tab selection it
    // triggers skips the tab bar tag, and onNavigationItemSelected then sets it back to true. The
    // interstitial flag above it starts true and is cleared when an update or election dialog is
    // shown.
    private boolean tagTabSelection = true;                                                         // Indicates if tagging must be done for a bottom navigation bar tap

    /* ------------------------------- Class methods ---------------------------- */
    /**
     * Displays a content list screen.
     *
     * @param menu       The content list menu.
     * @param withFolder Indicates if the content list is in full mode.
     */
    private void addContentListWithToolbarFragment(MenuBase menu, Boolean withFolder) {
        // The election list screen is used only when the menu is a MenuListContent and each level
        // of the global configuration down to the portal configuration exists and claims the
        // menu's keyword; each null check guards the next call in the chain. withFolder is only
        // applied in the default branch.
        if ((menu instanceof MenuListContent) &&
                (viewModel.getGlobalConfigurationValue() != null) &&
                (viewModel.getGlobalConfigurationValue().getElectionConfiguration() != null) &&
                (viewModel.getGlobalConfigurationValue().getElectionConfiguration().getPortalConfiguration() != null) &&
                (viewModel.getGlobalConfigurationValue().getElectionConfiguration().getPortalConfiguration().mustHandleAsElectionContentList(((MenuListContent) menu).getKeyword()))) {
            ElectionContentListFragment fragment = new ElectionContentListFragment();

            // Screen inputs are plain fields, so they must be set before addFragmentToStack hands
            // the fragment to the controller.
            fragment.menu = menu;
            fragment.setElectionPortalConfiguration(viewModel.getGlobalConfigurationValue().getElectionConfiguration().getPortalConfiguration());

            addFragmentToStack(fragment);
        } else {
            ContentListWithToolbarFragment fragment = new ContentListWithToolbarFragment();

            fragment.menu = menu;
            fragment.withFolder = withFolder;

            addFragmentToStack(fragment);
        }
    }

    /**
     * Adds a fragment to the stack.
     *
     * @param fragment The fragment to add.
     */
    private void addFragmentToStack(FragmentBase fragment) {
        // A null controller (before onCreate) or a null fragment makes this a no-op. The fragment
        // supplies its own transaction options, and the bar is then shown or hidden according to
        // shouldHideBottomNavigationBar of the screen just pushed.
        if (controller != null && fragment != null) {
            controller.pushFragment(fragment, fragment.getTransactionOptions());
            updateBottomNavigationViewVisibility(fragment);
        }
    }

    /**
     * Checks the given url in order to open the appropriate content type (module, gallery, video, ...)
     *
     * @param url The url to check.
     */
    private void checkUrl(String url) {
        // Passes a null title, which checkUrl(String, String) turns into an empty string before
        // calling the view model.
        checkUrl(url, null);
    }

    /**
     * Handles the content of the bottom navigation bar.
     */
    @SuppressLint("CutPasteId")
    private void handleBottomNavigationViewContent() {
        // Live news menu item
        if (StringUtils.isEmpty(ApplicationData.getLiveNewsKeywordRelativeUrl())) {
            // Unconfigured items are removed from the menu rather than hidden, so the badge
            // lookups below index into the items that remain.
            bottomNavigationView.getMenu().removeItem(LIVE_NEWS_MENU_ID);
        } else {
            // The live news item is taken as child 1 of the menu view, the slot right after home,
            // and the badge layout is inflated straight into that item view.
            BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            BottomNavigationItemView itemLiveNews = (BottomNavigationItemView) navigationMenuView.getChildAt(1);
            View badge = LayoutInflater.from(this).inflate(R.layout.bottom_navigation_bar_badge_layout, itemLiveNews, true);

            liveBadgeTextView = badge.findViewById(R.id.menu_number_preview_textview);
            // The badge follows the timeline count: null or 0 hides it, any other number is shown
            // as text, and selecting the live news tab hides it again.
            viewModel.getTimelineLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer number) {
                    if ((number == null) || (number == 0)) {
                        liveBadgeTextView.setVisibility(View.GONE);
                    } else {
                        liveBadgeTextView.setVisibility(View.VISIBLE);
                        liveBadgeTextView.setText(String.valueOf(number));
                    }
                }
            });
        }

        // MyNews menu item
        if (!ApplicationData.isMyNewsScreenActivated()) {
            // Removing MyNews shifts the kiosk and menu items one slot to the left, which the
            // kiosk index computed below accounts for.
            bottomNavigationView.getMenu().removeItem(MYNEWS_MENU_ID);
        }

        // Kiosk menu item
        if (!ApplicationData.isKioskFeatureActivated()) {
            bottomNavigationView.getMenu().removeItem(KIOSK_MENU_ID);
        } else {
            BottomNavigationMenuView navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            // The kiosk item is found as the second to last child, with the menu item last: with
            // all five items the size is 5 and the index 3; with live news and MyNews removed the
            // size is 3 and the index 1. This relies on the removals above running first.
            BottomNavigationItemView itemKiosk = (BottomNavigationItemView) navigationMenuView.getChildAt(bottomNavigationView.getMenu().size() - 2);
            View badge = LayoutInflater.from(this).inflate(R.layout.bottom_navigation_bar_badge_layout, itemKiosk, true);

            kioskBadgeTextView = badge.findViewById(R.id.menu_number_preview_textview);
            // Same rule as the live news badge: hidden on null or 0, shown with the count
            // otherwise, and hidden when the kiosk tab is selected.
            viewModel.getKioskPreviewLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer number) {
                    if ((number == null) || (number == 0)) {
                        kioskBadgeTextView.setVisibility(View.GONE);
                    } else {
                        kioskBadgeTextView.setVisibility(View.VISIBLE);
                        kioskBadgeTextView.setText(String.valueOf(number));
                    }
                }
            });
        }
    }

    /**
     * Removes a fragment from the stack.
     */
    private boolean popFragmentFromStack() {
        // Returns true only when a pop was issued; false when there is no controller or the
        // controller throws UnsupportedOperationException. onBackPressed uses a false result to
        // fall back to the home tab or to the system back behaviour.
        if (controller != null) {
            try {
                // The status bar is reset to its default look before the pop, so the screen being
                // returned to starts from the standard flags and the colored overlay.
                setStatusBarViewMode();

                // The pop uses the transaction options declared by the fragment on top; fragments
                // that are not a FragmentBase are popped with the controller defaults.
                Fragment currentFrag = controller.getCurrentFrag();

                if (currentFrag instanceof FragmentBase) {
                    controller.popFragment(((FragmentBase) currentFrag).getTransactionOptions());
                } else {
                    controller.popFragment();
                }

                // The top fragment is read again after the pop, so the bar visibility follows the
                // screen now shown, not the one just removed.
                currentFrag = controller.getCurrentFrag();

                if (currentFrag instanceof FragmentBase) {
                    updateBottomNavigationViewVisibility((FragmentBase) currentFrag);
                }

                return true;
            } catch (UnsupportedOperationException uoe) {
                /* There is an irregular pop in progress so nothing is done in order to avoid UnsupportedOperationException */
                Log.v("Irregular pop" + uoe.toString());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Managed the status bar color according to the desired mode for user experience results improvement.
     */
    private void setStatusBarViewMode() {
        // Both branches lay the content out full screen behind the status bar; in light mode
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR also asks for dark status bar icons so they stay
        // readable on a light background.
        if (ContextExtensionsKt._isAppInDarkMode(this)) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // In onCreate this method runs before statusBarView is looked up, so the null check skips
        // coloring on that first call.
        if (statusBarView != null) {
            setStatusBarBackgroundColor(true);
        }
    }

    /**
     * Updates the visibility of the bottom navigation bar based on the passed fragment.
     *
     * @param fragment The current fragment to use in order to detect if the bottom navigation bar must be visible.
     */
    private void updateBottomNavigationViewVisibility(FragmentBase fragment) {
        if (fragment != null) {
            // A fragment whose shouldHideBottomNavigationBar returns true yields GONE, any other
            // yields VISIBLE; a null fragment leaves the bar as it is.
            int visibility = fragment.shouldHideBottomNavigationBar() ? View.GONE : View.VISIBLE;

            updateBottomNavigationViewVisibility(visibility);
        }
    }

    /**
     * Opens the link on diverto url in a Custom Tab.
     *
     * @param divertoUrl The link to open
     */
    private void userHasClickedOnDivertoUrl(String divertoUrl) {
        // Null or empty URLs are ignored; otherwise the URL opens in a Custom Tab rather than in
        // an in-app fragment.
        if (!StringUtils.isEmpty(divertoUrl)) {
            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();

            intent.launchUrl(this, Uri.parse(divertoUrl));
        }
    }

    /**
     * Gets the URL and opens a page gathering all election results
     *
     * @param url The URL which allows to access to election results
     */
    private void userHasClickedOnElectionResult(String url) {
        // Reached from the url result observer for ELECTION results; the URL is stored on the
        // fragment before it is pushed.
        ElectionResultFragment fragment = new ElectionResultFragment();

        fragment.url = url;

        addFragmentToStack(fragment);
    }

    /* ----------------------------- Interface implementation ------------------- */
    @Override
    public void getNotificationListHasFailed() {
        // Drops the screen whose notification list failed to load, then reports a connection error
        // with a short toast.
        popFragmentFromStack();

        Toast.makeText(getBaseContext(), getString(R.string.commun_error_connexion), Toast.LENGTH_SHORT).show();
    }

    /* FragNavController.RootFragmentListener */
    @NonNull
    @Override
    public Fragment getRootFragment(int index) {
        // The index is the tab position FragNavController asks for; cases 0 to 4 must stay in step
        // with getNumberOfRootFragments and with the indices chosen in onNavigationItemSelected.
        // Any other index throws IllegalStateException.
        switch (index) {
            case 0:
                return new MenuContentFragment();

            case 1:
                return new TimelineFragment();

            case 2:
                return new MyNewsFragment();

            case 3:
                return new KioskTabFragment();

            case 4:
                return new BurgerMenuFragment();

            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    // Routes an app URI by its host: account, content, elections, home, purchase and settings are
    // matched explicitly, and any other host sends the whole URI string through checkUrl. Null
    // URIs and URIs with an empty host are ignored.
    @Override
    public void handleDeepLink(Uri deepLink) {
        if ((deepLink != null) && (!StringUtils.isEmpty(deepLink.getHost()))) {
            switch (deepLink.getHost()) {
                case "account":
                    // For account links, /create opens the connection screen in account creation
                    // mode and /connect opens it in login mode; any other path does nothing.
                    if (deepLink.getPath().equals("/create")) {
                        ConnectionFragment fragment = new ConnectionFragment();

                        fragment.fromInAppAccountCreationScreen = true;

                        addFragmentToStack(fragment);
                    } else if (deepLink.getPath().equals("/connect")) {
                        ConnectionFragment fragment = new ConnectionFragment();

                        fragment.fromInAppAccountCreationScreen = false;

                        addFragmentToStack(fragment);
                    }
                    break;

                case "content":
                    // Only /list and /detail paths are accepted, and the real target is the cmsUrl
                    // query parameter. Example: a content link with path /detail and a cmsUrl
                    // parameter calls checkUrl with that parameter's value; without cmsUrl nothing
                    // happens.
                    if (!StringUtils.isEmpty(deepLink.getPath()) && (deepLink.getPath().equals("/list") || deepLink.getPath().equals("/detail"))) {
                        String cmsUrl = deepLink.getQueryParameter("cmsUrl");

                        if (!StringUtils.isEmpty(cmsUrl)) {
                            checkUrl(cmsUrl);
                        }
                    }
                    break;

                case "elections":
                    // Election links carry their target in the url query parameter; when it is
                    // absent or empty the link does nothing.
                    String url = deepLink.getQueryParameter("url");

                    if (!StringUtils.isEmpty(url)) {
                        checkUrl(url);
                    }
                    break;

                case "home":
                    // setSelectedItemId triggers onNavigationItemSelected, which switches to tab 0
                    // and sends the headline tag like a tap on the home item.
                    if (bottomNavigationView != null) {
                        bottomNavigationView.setSelectedItemId(R.id.home);
                    }
                    break;

                case "purchase":
                    addFragmentToStack(new InAppPurchaseFragment());
                    break;

                case "settings":
                    final String NOTIFICATION_PATH_IDENTIFIER = "/notifications";                   // Path identifier used in order to identify if the deeplink targets the Notification Settings screen
                    final String HOME_PATH_IDENTIFIER = "/homepage";                                // Path identifier used in order to identify if the deeplink targets the Home Settings screen
                    // A null or unmatched path falls through to the general settings screen.
                    String path = deepLink.getPath();

                    if ((path != null) && path.equals(NOTIFICATION_PATH_IDENTIFIER)) {
                        addFragmentToStack(new NotificationSelectionFragment());
                    } else if ((path != null) && path.equals(HOME_PATH_IDENTIFIER)) {
                        addFragmentToStack(new FrontPageSelectionFragment());
                    } else {
                        addFragmentToStack(new SettingsFragment());
                    }
                    break;

                default:
                    // Unknown hosts are not dropped: the full URI text is classified by the view
                    // model like any clicked link.
                    checkUrl(deepLink.toString());
                    break;
            }
        }
    }

    @Override
    public void inAppMessageClicked(OSInAppMessageAction result) {
        // The in-app message's click name is used as a URI, and an empty one is ignored. The click
        // is tagged before routing, so it is recorded even when the link leads nowhere.
        if (!StringUtils.isEmpty(result.getClickName())) {
            Uri uri = Uri.parse(result.getClickName());

            AnalyticsHelper.tagInAppMessageClicked(OneSignalHelper.getInAppMessageId(), result.getClickName());

            handleDeepLink(uri);
        }
    }

    @Override
    public void launchReader(DownloadedPdfProduct downloadedPdfProduct) {
        // The downloaded product is set on the reader before the push, as userHasClickedOnEdition
        // also does.
        PdfFormatReaderFragment fragment = new PdfFormatReaderFragment();

        fragment.downloadedPdfProduct = downloadedPdfProduct;

        addFragmentToStack(fragment);
    }

    /* ------------------------------ Activity methods -------------------------- */
    @Override
    public void onBackPressed() {
        // Read before popping, because after the pop the top fragment is no longer the detail or
        // PDF screen being left.
        final boolean shouldInterstitialBeDisplayed = isDetailOrPdfFragmentBeingPopped();


        // The purchase account screen gets its own back handling first and is then popped like any
        // other screen.
        if (controller.getCurrentFrag() instanceof InAppPurchaseAccountFragment) {
            InAppPurchaseAccountFragment fragment = (InAppPurchaseAccountFragment)controller.getCurrentFrag();
            fragment.onBackPressed();
        }

        // When no pop happens and the top is not the home root, back switches to the home tab,
        // selects its item and clears that stack to its root instead of leaving the app; only from
        // the home root does the system back behaviour run.
        if (!popFragmentFromStack()) {
            /* Following the unsuccessful pop, we try to send the user to the home screen */
            if (!(controller.getCurrentFrag() instanceof MenuContentFragment)) {
                controller.switchTab(0);

                /* Selecting Homepage menu button */
                bottomNavigationView.setSelectedItemId(R.id.home);

                /* Clearing fragment stack */
                controller.clearStack();
            } else {
                super.onBackPressed();
            }
        }

        // Leaving an article reader or PDF reader is when the view model is asked to check for a
        // rating campaign.
        if (shouldInterstitialBeDisplayed) {
            tryToDisplayRating();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On Android 12 and later the splash screen API is installed, and earlier versions switch
        // straight to the main theme; both happen before super.onCreate as the splash screen
        // install requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            /* Handle the splash screen transition. */
            SplashScreen.installSplashScreen(this);
        } else {
            /* Set the news application main theme. */
            setTheme(R.style.Theme_News);
        }

        super.onCreate(savedInstanceState);

        // Records whether dark mode is active for analytics before any screen is tagged.
        AnalyticsHelper.setColorMode(ContextExtensionsKt._isAppInDarkMode(this));

        // Setup AppsFlyer
        if (!StringUtils.isEmpty(ApplicationData.getAppsFlyerKey())) {
            // The conversion listener is registered only when a key is configured. Deep links it
            // reports are routed through handleDeepLink like any other link, with
            // NavigationUtils.openUrl as the fallback when parsing yields no URI.
            AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
                @Override
                public void handleAppsFlyerDeepLink(@NonNull String deepLink) {
                    Uri uri = Uri.parse(deepLink);

                    if (uri != null) {
                        MainActivity.this.handleDeepLink(uri);
                    } else {
                        NavigationUtils.openUrl(MainActivity.this, deepLink);
                    }
                }
            });
        }

        // Setup FragNav controller
        controller = new FragNavController(getSupportFragmentManager(), R.id.fragment_holder);

        // One stack per bottom tab: the root listener supplies each tab's first fragment, and
        // initialize starts on tab 0, or restores the stacks saved in onSaveInstanceState when
        // savedInstanceState is not null.
        controller.setRootFragmentListener(this);
        controller.initialize(0, savedInstanceState);

        // Display the application home screen
        // It may be necessary to handle the display of the onboarding screen or the screen indicating that the version of the application is out of date
        boolean shouldOnboardingBeDisplayed = (SessionData.isFirstLaunch() || (SessionData.isFirstLaunchOfUpdate() && ApplicationData.shouldOnBoardingBeDisplayed())) && !SessionData.onBoardingHasBeenDisplayed();

        // Onboarding is wanted on a first launch, or on the first launch after an update when the
        // configuration asks for it, and never once it has been displayed. Example: a first launch
        // with onboarding not yet displayed gives true; an update launch where
        // shouldOnBoardingBeDisplayed is false gives false. The view model gets the result through
        // its factory.
        viewModel = new ViewModelProvider(this, new MainActivityViewModel.Factory(BaseApplication.getApplication(), shouldOnboardingBeDisplayed)).get(MainActivityViewModel.class);

        // Observers owned by this activity only receive values once it is started, after onCreate
        // returns, so fields assigned further down such as loadingView and statusBarView are set
        // by then. Each event's content is taken with getContentIfNotHandled.
        viewModel.shouldOnBoardingBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldOnboardingBeDisplayed) {
                if (shouldOnboardingBeDisplayed != null) {
                    Boolean onboardingDisplayed = shouldOnboardingBeDisplayed.getContentIfNotHandled();

                    if (onboardingDisplayed != null) {
                        // True starts the onboarding activity; false starts the consent notice,
                        // and ads are only considered after the consent helper reports it has been
                        // initialized.
                        if (onboardingDisplayed) {
                            Intent onboardingIntent = new Intent(getApplicationContext(), OnBoardingActivity.class);

                            startActivity(onboardingIntent);
                        } else {
                            // Initialize Didomi (consent)
                            DidomiHelper.setUpNotice(MainActivity.this);
                            DidomiHelper.hasBeenInitialized().observe(MainActivity.this, new Observer<Event<Boolean>>() {
                                @Override
                                public void onChanged(Event<Boolean> event) {
                                    // The event is peeked for a value before it is consumed, so an
                                    // empty event does nothing. In-app messages and the launch
                                    // interstitial follow only when initialization succeeded and
                                    // the view model allows ads.
                                    if ((event != null) && (event.peekContent() != null)) {
                                        Boolean isDidomiInitialized = event.getContentIfNotHandled();

                                        if ((isDidomiInitialized != null) && isDidomiInitialized && viewModel.shouldAdsBeDisplayed()) {
                                            OneSignalHelper.triggerInAppMessages(viewModel.getPurchaseScenarioStatus());

                                            // Display interstitial ad
                                            AdHelper.loadInterstitialAd(MainActivity.this,
                                                    AdHelper.getTargetingForInterstitialAdOfLaunch(),
                                                    new Function<Void, Boolean>() {
                                                        @Override
                                                        public Boolean apply(Void input) {
                                                            // Evaluated when the ad helper calls back, not when
                                                            // loading starts, so a version or election dialog
                                                            // that clears shouldInterstitialAdBeDisplayed in the
                                                            // meantime still stops the interstitial.
                                                            return shouldInterstitialAdBeDisplayed;
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        viewModel.getVersionState().observe(this, new Observer<Event<ApplicationVersionState>>() {
            @Override
            public void onChanged(@Nullable Event<ApplicationVersionState> event) {
                if (event != null) {
                    // The state is peeked first: an OLDER state is then consumed through
                    // getContentIfNotHandled, an OUTDATED state keeps the peeked value without
                    // going through it, and any other state becomes null and is ignored.
                    ApplicationVersionState applicationVersionState = event.peekContent();

                    if (applicationVersionState != null) {
                        if (applicationVersionState.getState() == ApplicationVersionState.State.OLDER) {
                            applicationVersionState = event.getContentIfNotHandled();
                        } else if (applicationVersionState.getState() != ApplicationVersionState.State.OUTDATED) {
                            applicationVersionState = null;
                        }
                    }

                    if (applicationVersionState != null) {
                        // A non-empty message opens the dedicated version screen with the state as
                        // the "state" extra, and an outdated version also finishes this activity;
                        // an empty message shows a dialog here instead.
                        if (!StringUtils.isEmpty(applicationVersionState.getMessage())) {
                            Intent intent = new Intent(MainActivity.this, CheckVersionActivity.class);

                            intent.putExtra("state", applicationVersionState);

                            startActivity(intent);

                            if (applicationVersionState.getState() == ApplicationVersionState.State.OUTDATED) {
                                finish();
                            }
                        } else {
                            // The launch interstitial is suppressed whenever an update dialog is
                            // shown from here.
                            shouldInterstitialAdBeDisplayed = false;

                            final String url = applicationVersionState.getUrl();

                            if (applicationVersionState.getState() == ApplicationVersionState.State.OUTDATED) {
                                // Outdated versions get a dialog with only an update action,
                                // created with the last argument false. Validating opens the
                                // application's store page, using the given URL when one is set,
                                // then finishes; dismissing finishes too.
                                MessageDialog.newInstance(R.string.checkversion_label_title,
                                        getString(R.string.checkversion_label_requiredupdate),
                                        R.string.checkversion_action_update,
                                        new MessageDialog.Listener() {
                                            @Override
                                            public void userHasValidatedMessageDialog() {
                                                if (StringUtils.isEmpty(url)) {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this);
                                                } else {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this, url);
                                                }

                                                finish();
                                            }

                                            @Override
                                            public void userHasDismissedDialog(DialogFragmentBase dialog) {
                                                finish();
                                            }
                                        },
                                        false).show(getSupportFragmentManager(), "update");
                            } else {
                                // Older but still supported versions get an OK and cancel dialog:
                                // OK opens the store page like the outdated case, cancel does
                                // nothing, and the activity keeps running.
                                MessageDialog.newInstance(R.string.checkversion_label_title,
                                        getString(R.string.checkversion_label_availableupdate),
                                        R.string.common_action_ok,
                                        R.string.common_action_cancel,
                                        new MessageDialog.Listener() {
                                            @Override
                                            public void userHasValidatedMessageDialog() {
                                                if (StringUtils.isEmpty(url)) {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this);
                                                } else {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this, url);
                                                }
                                            }

                                            @Override
                                            public void userHasDismissedDialog(DialogFragmentBase dialog) {
                                            }
                                        }).show(getSupportFragmentManager(), "update");
                            }
                        }
                    }
                }
            }
        });

        // Result of checkUrl: the loading overlay is hidden, then the content object is cast
        // according to the result type, so the view model must pair each type with the matching
        // class, such as CONTENT with a ContentLight or PSO_SEARCH with a String.
        viewModel.getUrlResult().observe(this, event -> {
            if (event != null) {
                DeepLinkResult checkedUrl = event.getContentIfNotHandled();

                if (checkedUrl != null) {
                    Object object = checkedUrl.getContent();

                    loadingView.setVisibility(View.GONE);

                    switch (checkedUrl.getType()) {
                        case CONTENT:
                            userHasClickedOnInternalContent((ContentLight) object);
                            break;

                        case LIST:
                            userHasClickedOnInternalContentList((MenuListContent) object);
                            break;

                        case EXTERNAL:
                            userHasClickedOnExternalContent((String) object);
                            break;

                        case ELECTION:
                            userHasClickedOnElectionResult((String) object);
                            break;

                        case ELECTION_PORTAL:
                            userHasClickedOnGoToElectionPortal((MenuListByBlock) object);
                            break;

                        case KIOSK:
                            // Kiosk links are ignored when the kiosk feature is off, since the
                            // kiosk item was removed from the bar.
                            if (ApplicationData.isKioskFeatureActivated()) {
                                userHasClickedOnKioskLink();
                            }
                            break;

                        case ENTITY:
                            userHasClickedOnInternalEntity((Entity) object);
                            break;

                        case PSO_SEARCH:
                            userHasClickedOnPsoSearchLink((String) object);
                            break;

                        case PSO_DETAIL:
                            // A single detail URL becomes a one-element list opened at index 0 and
                            // flagged as not coming from the search screen.
                            userHasClickedOnPsoDetailLink(Collections.singletonList((String) object), 0, false);
                            break;

                        case CUSTOMER_AREA:
                            userHasClickedOnMenu((WebMenu) object);
                            break;

                        case DIVERTO:
                            userHasClickedOnDivertoUrl((String) object);
                            break;
                    }
                }
            }
        });

        viewModel.shouldAppreciateDialogBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldRateDialogBeDisplayed) {
                if (shouldRateDialogBeDisplayed != null) {
                    // The appreciate dialog is shown once per event and the rating screen is
                    // tagged for analytics.
                    Boolean display = shouldRateDialogBeDisplayed.getContentIfNotHandled();

                    if ((display != null) && display) {
                        AppreciateDialog.newInstance(MainActivity.this).show(getSupportFragmentManager(), "appreciate");

                        AnalyticsHelper.tagRateScreen();
                    }
                }
            }
        });

        viewModel.shouldElectionDialogBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldElectionDialogBeDisplayed) {
                // Shown at most once per event; showing it clears the interstitial flag, passes
                // the view model's election configuration to the dialog and asks the view model to
                // record that it was displayed.
                if ((shouldElectionDialogBeDisplayed != null) && (shouldElectionDialogBeDisplayed.peekContent() != null)) {
                    Boolean electionDialogBeDisplayed = shouldElectionDialogBeDisplayed.getContentIfNotHandled();

                    if ((electionDialogBeDisplayed != null) && electionDialogBeDisplayed) {
                        shouldInterstitialAdBeDisplayed = false;

                        ElectionDialog.newInstance(MainActivity.this, viewModel.getElectionConfiguration()).show(getSupportFragmentManager(), "election");

                        viewModel.storeDisplayingOfElectionDialog();
                    }
                }
            }
        });

        viewModel.getGlobalConfiguration().observe(this, configuration -> {
            // Only configurations with an election section are used: the view model stores that
            // section and, when its popup flag is set, handles the popup campaign key.
            if ((configuration != null) && (configuration.getElectionConfiguration() != null)) {
                viewModel.setElectionConfigurations(configuration.getElectionConfiguration());

                if (configuration.getElectionConfiguration().shouldPopupBeDisplayed()) {
                    viewModel.handleElectionCampaign(configuration.getElectionConfiguration().getPopupCampaignKey());
                }
            }
        });

        // A non-null theme value from the view model becomes the app-wide default night mode.
        viewModel.getThemeLiveData().observe(this, result -> {
            if (result != null) {
                AppCompatDelegate.setDefaultNightMode(result);
            }
        });

        // Setup bottom navigation bar
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // This activity handles both events: a selection switches tabs and a reselection clears
        // the current tab's stack.
        bottomNavigationView.setOnItemSelectedListener(this);
        bottomNavigationView.setOnItemReselectedListener(this);

        // Setup overlay that takes care of the status bar
        setStatusBarViewMode();

        statusBarView = findViewById(R.id.status_bar_view);

        // The overlay's height is set to the device's status bar height so it covers exactly the
        // area under the status bar.
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();

        layoutParams.height = ViewUtils.INSTANCE.getStatusBarHeight(getBaseContext());

        statusBarView.setLayoutParams(layoutParams);

        // Loading view
        loadingView = findViewById(R.id.loading_view);

        // Setup of the navigation bar menu items
        handleBottomNavigationViewContent();

        // In qualification mode the helper receives the bar's menu after the unconfigured items
        // were removed above.
        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeHelper.INSTANCE.setMenus(bottomNavigationView.getMenu());
        }

        // Bar visibility is applied to whichever fragment the controller created or restored as
        // the current top.
        Fragment currentFrag = controller.getCurrentFrag();

        if (currentFrag instanceof FragmentBase) {
            updateBottomNavigationViewVisibility((FragmentBase) currentFrag);
        }

        // Deeplink handling if applicable
        checkForDeepLink(getIntent());

        // Setup One Signal in app messages click listener
        OneSignalHelper.setInAppMessageClickHandler(this);
    }

    // Unregisters the in-app message click handler that the end of onCreate set to this activity,
    // before the activity is destroyed.
    @Override
    public void onDestroy() {
        // Cleaning in app messages listener
        OneSignalHelper.setInAppMessageClickHandler(null);

        super.onDestroy();
    }

    /* ------------------------------- NavigationBarView.OnItemReselectedListener -------------------------- */
    /**
     * Allows to get back to the root of the screen associated to the selected menu of the navigation bar.
     *
     * @param item Bottom bar item
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        // Reselecting the current tab pops its stack back to the root fragment; in qualification
        // mode the tap also counts toward the helper's sequence.
        controller.clearStack();

        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeHelper.INSTANCE.handleQualificationSequence(item.getItemId());
        }
    }

    /* ------------------------------- NavigationBarView.OnItemSelectedListener ---------------------------- */
    /**
     * Initializes the display of the screen associated with the selected menu item.
     *
     * @param item Bottom navigation bar item who's tapped
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each branch tags analytics and picks the root index for getRootFragment; returning true
        // lets the bar show the item as selected.
        int index;

        switch (item.getItemId()) {
            case MENU_MENU_ID:
                /* Analytics tagging for Menu screen */
                AnalyticsHelper.Home.tagTabBarMenu();

                index = 4;
                break;

            // The kiosk tag is skipped once after userHasClickedOnGoToKiosk, and the kiosk badge
            // is hidden because the screen is now being viewed.
            case KIOSK_MENU_ID:
                /* Analytics tagging for Kiosk screen */
                if (tagTabSelection) {
                    AnalyticsHelper.Home.tagTabBarKiosk();
                } else {
                    tagTabSelection = true;
                }

                /* Preview management after consulting the Kiosk screen */
                kioskBadgeTextView.setVisibility(View.GONE);

                /* Initialization of screen display index */
                index = 3;
                break;

            case MYNEWS_MENU_ID:
                /* Analytics tagging for MyNews screen */
                AnalyticsHelper.Home.tagTabBarMyNews();

                /* Initialization of screen display index */
                index = 2;
                break;

            case LIVE_NEWS_MENU_ID:
                /* Analytics tagging for Live News screen */
                AnalyticsHelper.Home.tagTabBarTimeLine();

                /* Badge management after consulting the Live News screen */
                liveBadgeTextView.setVisibility(View.GONE);

                /* Initialization of screen display index */
                index = 1;
                break;

            // Home and any unmatched id go to index 0; the headline tag is sent only when a
            // selected front page with a non-empty URL exists.
            default:
                /* Analytics tagging for Home screen */
                FrontPageLayout selectedFrontPage = viewModel.getSelectedFrontPage();

                if ((selectedFrontPage != null) && !StringUtils.isEmpty(selectedFrontPage.getUrl())) {
                    AnalyticsHelper.Home.tagTabBarHeadline(selectedFrontPage.getUrl());
                }

                /* Initialization of screen display index */
                index = 0;
                break;
        }

        // Switching tabs keeps each tab's stack, so returning to a tab shows the screen last
        // opened there.
        controller.switchTab(index);

        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeHelper qualificationModeHelper = QualificationModeHelper.INSTANCE;

            // When the helper reports a finished tap sequence, a dialog offers to toggle the mode:
            // deactivation texts when the mode is currently true, activation texts when it is
            // false or null.
            if (qualificationModeHelper.handleQualificationSequence(item.getItemId())) {
                qualificationModeHelper.showQualificationModeDialog(getSupportFragmentManager(),
                        ((qualificationModeHelper.getQualificationMode() != null) && qualificationModeHelper.getQualificationMode()) ? R.string.qualification_mode_deactivation_title : R.string.qualification_mode_activation_title,
                        ((qualificationModeHelper.getQualificationMode() != null) && qualificationModeHelper.getQualificationMode()) ? getString(R.string.qualification_mode_deactivation_message) : getString(R.string.qualification_mode_activation_message));
            }
        }

        return true;
    }

    /* ------------------------------- More activity methods ---------------------- */
    @Override
    public void onPause() {
        // Analytics tagging for when the user leaves the app
        AnalyticsHelper.tagUserLeftApp();

        // The leave tag is sent on every pause, including when another activity such as onboarding
        // or the version screen comes to the front.
        super.onPause();
    }

    @Override
    public void onPdfLoadingError(Exception exception) {
        // PDF loading errors are only logged here.
        Log.e("Erreur");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Pointer capture changes are only logged.
        Log.e("onPointerCaptureChanged");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Backup the navigation stack to a temporary bundle */
        if (controller != null) {
            // Saves the per-tab stacks into the same bundle that controller.initialize reads back
            // in onCreate.
            controller.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Interaction to tag for the inactive user reminder scenario
        AnalyticsHelper.tagUserInteraction();
    }

    /**
     * Sets the background color of the status bar. If the passed parameter is true, the alternate background color is applied, in the opposite case,
     * the transparent color is applied.
     *
     * @param shouldStatusBarBeColorized True in order to colorize the status bar, false to make it transparent.
     */
    @Override
    public void setStatusBarBackgroundColor(boolean shouldStatusBarBeColorized) {
        // Also called with true from setStatusBarViewMode after each pop; it needs statusBarView
        // to have been found in onCreate.
        if (shouldStatusBarBeColorized) {
            statusBarView.setVisibility(View.VISIBLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.background_alt));
        } else {
            statusBarView.setVisibility(View.GONE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void userHasCLickedOnGoToSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasCancelledDialog(DialogFragmentBase customerDialog) {
        // Cancelling the rating dialog asks the view model to remind the user later.
        if (viewModel != null) {
            viewModel.remindLater();
        }
    }

    @Override
    public void userHasClickedOnAddNewTown() {
        addFragmentToStack(new ElectionTownSearchFragment());
    }

    @Override
    public void userHasClickedOnAddNewsPaper() {
        // Forwarded only when the kiosk tab fragment is on top; from any other screen the tap is
        // ignored.
        Fragment currentFrag = controller.getCurrentFrag();

        if (currentFrag instanceof KioskTabFragment) {
            ((KioskTabFragment) currentFrag).userHasClickedOnAddNewsPaper();
        }
    }

    @Override
    public void userHasClickedOnAudio(Audio audio) {
        /* Early exit */
        if (audio == null) {
            // A null audio opens nothing.
            return;
        }

        /* Setting up audio to display */
        AudioFragment fragment = new AudioFragment();

        fragment.audio = audio;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnBackButton() {
        // Same flow as onBackPressed without the home fallback: the detail or PDF check is read
        // first, then the pop, then the rating check.
        final boolean shouldInterstitialBeDisplayed = isDetailOrPdfFragmentBeingPopped();

        popFragmentFromStack();

        if (shouldInterstitialBeDisplayed) {
            tryToDisplayRating();
        }
    }

    @Override
    public void userHasClickedOnChangeOffer() {
        addFragmentToStack(new InAppPurchaseHelpFragment());
    }

    @Override
    public void userHasClickedOnCity(City city) {
        // A city with no keyword does nothing; several keywords open a keyword chooser; exactly
        // one opens that keyword's content list directly in folder mode. Example: two keywords
        // push CityKeywordFragment, one keyword pushes its list.
        if (!city.keywordList.isEmpty()) {
            if (city.keywordList.size() > 1) {
                CityKeywordFragment fragment = new CityKeywordFragment();

                fragment.city = city;

                addFragmentToStack(fragment);
            } else {
                /* We directly start ContentListScreen */
                addContentListWithToolbarFragment(new MenuListContent("", city.keywordList.get(0).getName(), null, null, city.keywordList.get(0).getRelativeUrl()), true);
            }
        }
    }

    @Override
    public void userHasClickedOnComments(ContentBase contentBase) {
        CommentFragment fragment = new CommentFragment();

        fragment.content = contentBase;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnConnectionButton() {
        ConnectionFragment fragment = new ConnectionFragment();

        fragment.fromInAppAccountCreationScreen = false;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnConnexion() {
        // Opens the connection screen with its default mode, unlike the buttons that set
        // fromInAppAccountCreationScreen.
        addFragmentToStack(new ConnectionFragment());
    }

    @Override
    public void userHasClickedOnConnexionMessage() {
        addFragmentToStack(new ConnectionFragment());
    }

    @Override
    public void userHasClickedOnContent(List<ContentLight> list, int selectedContentIndex, UserPath path) {
        /* Early exits */
        if (list == null) {
            return;
        }

        if (list.size() <= 0) {
            return;
        }

        if (selectedContentIndex < 0 || selectedContentIndex >= list.size()) {
            return;
        }

        /* Analysis of the selected element shorthand type */
        ContentLight selectedContent = list.get(selectedContentIndex);

        // An external selection goes back through URL classification instead of the reader.
        // Otherwise external items are removed so paging shows only readable contents. Example:
        // [A, B external, C] with index 2 gives the reading set [A, C] and initialPosition 1.
        if (selectedContent.getType() == ContentType.EXTERNAL) {
            /* Re-entrance in type discrimination from the selected element partial url */
            checkUrl(selectedContent.getUrl());
        } else {
            /* Elimination of shorthand type external element */
            List<ContentLight> contentList = new ArrayList<>();

            for (ContentLight element : list) {
                if (element.getType() != ContentType.EXTERNAL) {
                    contentList.add(element);
                }
            }

            if (contentList.size() > 0) {
                /* Loading of full content list (reading set) */
                PaginatedContentDetailFragment fragment = new PaginatedContentDetailFragment();

                // indexOf uses equals and returns the first match, so if the selected item appears
                // twice the reader opens at its first occurrence.
                fragment.initialPosition = contentList.indexOf(selectedContent);
                fragment.contents = contentList;

                fragment.setUserPath(path);

                addFragmentToStack(fragment);
            }
        }
    }

    @Override
    public void userHasClickedOnCreateAccountButton() {
        ConnectionFragment fragment = new ConnectionFragment();

        fragment.fromInAppAccountCreationScreen = true;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnDisplaySettings() {
        addFragmentToStack(new DisplaySettingsFragment());
    }

    @Override
    public void userHasClickedOnDisplaySettingsButton() {
        // The display settings dialog opens over the current screen without touching the fragment
        // stack.
        DisplaySettingsDialog.Companion.newInstance().show(getSupportFragmentManager(), "displaySettingsDialog");
    }

    @Override
    public void userHasClickedOnDontLikeAppButton() {
        // The dialog is shown first, then the negative answer to the initial rating question is
        // recorded.
        DontAppreciateDialog.newInstance(this).show(getSupportFragmentManager(), "dont_appreciate_app");

        if (viewModel != null) {
            viewModel.handleUserActionOnInitialRating(false);
        }
    }

    /** Library screen listener */
    @Override
    public void userHasClickedOnEdition(DownloadedProductBase downloadedProductBase) {
        PdfFormatReaderFragment fragment = new PdfFormatReaderFragment();

        // The product is cast to DownloadedPdfProduct, so any other product type throws
        // ClassCastException here.
        fragment.downloadedPdfProduct = (DownloadedPdfProduct) downloadedProductBase;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnElectionBanner() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasClickedOnElectionNotificationSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasClickedOnElectionSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasClickedOnExternalContent(String url) {
        // When NavigationUtils.openUrl reports failure, a short error toast is shown.
        if (!NavigationUtils.openUrl(this, url)) {
            Toast.makeText(this, getString(R.string.url_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userHasClickedOnFavoriteEditionSettings() {
        FavoriteEditionSelectionFragment fragment = new FavoriteEditionSelectionFragment();

        // Opened from the menu; userHasClickedOnModifyButton opens the same screen with fromMenu
        // false and an edition code.
        fragment.fromMenu = true;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnFolderReadMore(String readMoreUrl) {
        if (!StringUtils.isEmpty(readMoreUrl)) {
            // The read-more URL becomes the relative URL of an untitled list menu, opened without
            // folder mode.
            addContentListWithToolbarFragment(new MenuListContent("", "", null, null, readMoreUrl), false);
        }
    }

    @Override
    public void userHasClickedOnFreeHtmlComponent(String htmlText) {
        FreeHtmlComponentFragment htmlFragment = new FreeHtmlComponentFragment();

        htmlFragment.htmlText = htmlText;

        addFragmentToStack(htmlFragment);
    }

    @Override
    public void userHasClickedOnFrontPageLayoutSettings() {
        addFragmentToStack(new FrontPageSelectionFragment());
    }

    @Override
    public void userHasClickedOnGallery(ContentBase content, List<Image> images) {
        GalleryFragment galleryFragment = new GalleryFragment();

        galleryFragment.content = content;
        galleryFragment.imageList = images;

        addFragmentToStack(galleryFragment);
    }

    @Override
    public void userHasClickedOnGoToElectionPortal(MenuListByBlock menu) {
        // With no menu the view model is asked to fetch one and open the portal; with a menu but
        // no portal configuration nothing opens.
        if (menu == null) {
            viewModel.getMenuAndOpenElectionPortal();
        } else if (viewModel.getElectionPortalConfiguration() != null) {
            ElectionPortalFragment fragment = new ElectionPortalWithToolbarFragment();

            fragment.setMenu(menu);
            fragment.setElectionPortalConfiguration(viewModel.getElectionPortalConfiguration());

            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnGoToKiosk() {
        // Suppresses the kiosk tab tag; setSelectedItemId triggers onNavigationItemSelected, which
        // sets the flag back to true.
        tagTabSelection = false;

        bottomNavigationView.setSelectedItemId(R.id.kiosk);
    }

    @Override
    public void userHasClickedOnGoToLibra(String url) {
        LibraMemoriaTabFragment fragment = new LibraMemoriaTabFragment();

        fragment.setEditionRelativeUrlBase(url);

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnHighlightedFormat(@NonNull FormatType formatType) {
        MultimediaTabFragment fragment = new MultimediaTabFragment();

        fragment.setStartFormat(formatType);

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnInternalContent(ContentLight contentLight) {
        // Used for links resolved to a single content, so the user path is EXTERNAL and no
        // surrounding list is passed.
        ContentDetailHolderFragment targetFragment = new ContentDetailHolderFragment();

        targetFragment.content = contentLight;

        targetFragment.setUserPath(UserPath.EXTERNAL);

        addFragmentToStack(targetFragment);
    }

    @Override
    public void userHasClickedOnInternalEntity(Entity entity) {
        // Entities without a label are ignored; getHasData picks the screen variant that will be
        // pushed.
        if ((entity != null) && !StringUtils.isEmpty(entity.getLabel())) {
            ContentListByEntityFragment fragment;

            if (entity.getHasData()) {
                fragment = new ContentListByEntityWithDataFragment();
            } else {
                fragment = new ContentListByEntityWithoutDataFragment();
            }

            fragment.setEntity(entity);

            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnKeyword(Keyword keyword) {
        if (keyword != null) {
            // A keyword is wrapped in an untitled MenuListContent with its name and relative URL,
            // as a single-keyword city is.
            addContentListWithToolbarFragment(new MenuListContent("", keyword.getName(), null, null, keyword.getRelativeUrl()), true);
        }
    }

    @Override
    public void userHasClickedOnKioskLink() {
        if (bottomNavigationView != null) {
            // Unlike userHasClickedOnGoToKiosk the tab tag is sent, and the bar is forced visible
            // since the screen holding the link may have hidden it.
            bottomNavigationView.setSelectedItemId(R.id.kiosk);

            updateBottomNavigationViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void userHasClickedOnLikeAppButton() {
        // The rate dialog is shown first, then the positive answer to the initial rating question
        // is recorded.
        RateDialog.newInstance().show(getSupportFragmentManager(), "rate");

        if (viewModel != null) {
            viewModel.handleUserActionOnInitialRating(true);
        }
    }

    @Override
    public void userHasClickedOnLink(String link) {
        checkUrl(link);
    }

    /**
     * Initializes the display of the screen associated with the selected menu item.
     *
     * @param menu Menu opened by the user
     */
    @Override
    public void userHasClickedOnMenu(@NonNull MenuBase menu) {
        // Plain content lists and latest-content menus share the list screen and, when ads are
        // allowed, load a list interstitial targeted by the menu keyword.
        if ((menu instanceof MenuListContent) || (menu instanceof MenuLastContent)) {
            boolean isListContent = (menu instanceof MenuListContent);

            /* Display the content list screen associated with this menu */
            addContentListWithToolbarFragment(menu, true);

            String keyword = isListContent ? ((MenuListContent) menu).getKeyword() : ((MenuLastContent) menu).getKeyword();

            if (viewModel.shouldAdsBeDisplayed()) {
                AdHelper.loadInterstitialAd(this, AdHelper.getTargetingForInterstitialAdOfList(keyword));
            }
        } else if (menu instanceof MenuListByBlock) {
            // Block menus whose URL the portal configuration claims open the election portal,
            // others a themed screen. Location menus open the city menu, and external menus are
            // classified with the menu title for analytics. Any other menu type does nothing.
            if ((viewModel.getElectionPortalConfiguration() != null) && viewModel.getElectionPortalConfiguration().mustHandleAsElectionPortal(((MenuListByBlock) menu).getUrl())) {
                userHasClickedOnGoToElectionPortal((MenuListByBlock) menu);
            } else {
                ThemedScreenFragment fragment = new ThemedScreenWithToolbarFragment();

                fragment.setMenu((MenuListByBlock) menu);

                addFragmentToStack(fragment);
            }
        } else if (menu instanceof MenuLocationList) {
            /* Special processing for menus with city variable display */
            /* Screen displaying an nested menu containing the list of cities linked to the application */
            CityMenuFragment fragment = new CityMenuFragment();

            addFragmentToStack(fragment);
        } else if (menu instanceof MenuExternal) {
            checkUrl(((MenuExternal) menu).getUrl(), menu.getTitle());
        }
    }

    @Override
    public void userHasClickedOnModifyButton(String editionCode) {
        FavoriteEditionSelectionFragment fragment = new FavoriteEditionSelectionFragment();

        fragment.fromMenu = false;
        fragment.editionCode = editionCode;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnModifyLibrary() {
        addFragmentToStack(new LibraryModifcationFragment());
    }

    @Override
    public void userHasClickedOnNotificationSettings() {
        addFragmentToStack(new NotificationSelectionFragment());
    }

    @Override
    public void userHasClickedOnProfile() {
        if (ApplicationData.shouldCustomerAreaBeDisplayed()) {
            addFragmentToStack(new CustomerAreaFragment());
        } else {
            addFragmentToStack(new UserModificationFragment());
        }
    }

    @Override
    public void userHasClickedOnPsoDetailLink(@NonNull List<String> detailUrlList, int indexToDisplayFirst, boolean opendFromSearch) {
        /* Open pso detail screen */
        PsoPaginatedDetailFragment fragment = new PsoPaginatedDetailFragment();

        // The pager receives its start index, its URL list and whether it came from the search
        // screen before being pushed.
        fragment.setSelectedIndex(indexToDisplayFirst);
        fragment.setDetailUrlList(detailUrlList);
        fragment.setWasOpenedFromSearchScreen(opendFromSearch);

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnPsoFilter(@NonNull String launchUrl) {
        // The filter screen is popped first; if the search screen is then on top it receives the
        // new search URL instead of a second search screen being stacked.
        popFragmentFromStack();

        if (controller.getCurrentFrag() instanceof PsoSearchFragment) {
            ((PsoSearchFragment) controller.getCurrentFrag()).setPendingSearch(launchUrl);
        } else {
            userHasClickedOnPsoSearchLink(launchUrl);
        }
    }

    @Override
    public void userHasClickedOnPsoSearchLink(@NonNull String launchUrl) {
        PsoSearchFragment fragment = new PsoSearchFragment();

        fragment.setPendingSearch(launchUrl);

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnReadLater() {
        addFragmentToStack(new ReadLaterFragment());
    }

    /**
     * Manages modification on the list of contents saved by the customer for later reading.
     *
     * @param contentLight Content to add or remove in the list of saved contents
     */
    @Override
    public void userHasClickedOnReadLaterButton(ContentLight contentLight) {
        // The content is toggled first and the storage queried afterwards, so the toast reports
        // the new state: true means it has just been added.
        if ((viewModel != null) && (contentLight != null)) {
            /* Adding or removing contentLight in the list of saved contents */
            viewModel.addOrRemoveContentToList(contentLight);

            /* Displaying feedback to the client */
            com.e_i.presse.view.utils.ViewUtils.showToastForClickOnReadLaterButton(getBaseContext(), BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(contentLight));
        }
    }

    @Override
    public void userHasClickedOnRelatedContent(ContentLight contentLight) {
        if ((contentLight != null) && !StringUtils.isEmpty(contentLight.getUrl())) {
            /* Setting up content to display in order to retrieve data */
            ContentDetailHolderFragment targetFragment = new ContentDetailHolderFragment();

            targetFragment.content = contentLight;

            addFragmentToStack(targetFragment);
        }
    }

    @Override
    public void userHasClickedOnSearchButton() {
        // The search screen is pushed only when the user validates a search key; dismissing the
        // dialog does nothing.
        SearchDialog.newInstance(new SearchDialog.SearchDialogListener() {
            @Override
            public void userHasValidateResearch(String searchKey) {
                /* Setting up content to display in search screen */
                SearchFragment targetFragment = new SearchFragment();

                targetFragment.search = searchKey;

                addFragmentToStack(targetFragment);
            }

            @Override
            public void userHasDismissedDialog(DialogFragmentBase customerDialog) {
            }
        }).show(getSupportFragmentManager(), "search");
    }

    @Override
    public void userHasClickedOnSendButton(DialogFragmentBase customerDialog) {
        // Only DontAppreciateDialog sends anything. Example: the ad and content options selected
        // produce "Publicite;Contenu;"; with no option selected an empty string is tagged.
        if (customerDialog instanceof DontAppreciateDialog) {
            DontAppreciateDialog dialog = (DontAppreciateDialog) customerDialog;
            StringBuilder stringBuilder = new StringBuilder();

            if (dialog.isAdOptionSelected()) {
                stringBuilder.append(AD_OPTION_LABEL).append(LABEL_SEPARATOR);
            }

            if (dialog.isTechnicalOptionSelected()) {
                stringBuilder.append(TECHNICAL_OPTION_LABEL).append(LABEL_SEPARATOR);
            }

            if (dialog.isDesignOptionSelected()) {
                stringBuilder.append(DESIGN_OPTION_LABEL).append(LABEL_SEPARATOR);
            }

            if (dialog.isContentOptionSelected()) {
                stringBuilder.append(CONTENT_OPTION_LABEL).append(LABEL_SEPARATOR);
            }

            if (dialog.isMiscellaneousOptionSelected()) {
                stringBuilder.append(MISCELLANEOUS_OPTION_LABEL).append(LABEL_SEPARATOR);
            }

            AnalyticsHelper.tagClickOnSendDiscontentmentInformation(stringBuilder.toString());
        }
    }

    @Override
    public void userHasClickedOnSettings() {
        addFragmentToStack(new SettingsFragment());
    }

    @Override
    public void userHasClickedOnSubscribeButton(String origin) {
        InAppPurchaseFragment fragment = new InAppPurchaseFragment();

        fragment.purchaseOrigin = origin;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnSubscription(String purchaseOrigin) {
        InAppPurchaseFragment fragment = new InAppPurchaseFragment();

        fragment.purchaseOrigin = purchaseOrigin;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnSuggestedContent(ContentLight content, UserPath userPath, List<ContentLight> contentList) {
        if ((content != null) && !StringUtils.isEmpty(content.getUrl())) {
            /* Setting up content to display in order to retrieve data */
            ContentDetailHolderFragment targetFragment = new ContentDetailHolderFragment();

            targetFragment.content = content;
            targetFragment.contentList = contentList;

            targetFragment.setUserPath(userPath);

            addFragmentToStack(targetFragment);
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String relativeUrl, boolean isOrganic) {
        // Organic recommendations go through internal URL classification; others open with
        // NavigationUtils.openUrl, without the error toast userHasClickedOnExternalContent shows.
        if (isOrganic) {
            checkUrl(relativeUrl);
        } else {
            NavigationUtils.openUrl(this, relativeUrl);
        }
    }

    /**
     * Displays the screen intended to manage the election notifications of a town.
     *
     * @param town Town fpor which to display the election screen.
     */
    @Override
    public void userHasClickedOnTownWithMultipleTownShip(ElectionTown town) {
        // replaceFragment swaps out the top fragment instead of stacking, so back does not return
        // to the replaced screen.
        ElectionSubTownFragment fragment = new ElectionSubTownFragment();

        fragment.electionTown = town;

        /* Displays the selected town election notification screen */
        controller.replaceFragment(fragment);
    }

    @Override
    public void userHasClickedOnUnsubscribe() {
        CustomerAreaDetailFragment fragment = new CustomerAreaDetailFragment();

        // The unsubscribe form is shown as a web menu built from its label string and the
        // configured form URL.
        fragment.menu = new WebMenu(getString(R.string.ident_action_unsubscribe), ApplicationData.getUnsubscribeFormURL(), "", null);

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnVideo(ContentBase contentBase) {
        VideoFragment fragment = new VideoFragment();

        fragment.contentBase = contentBase;

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasSuccessfullyAuthenticated() {
        /* When the user authentify we remove the screen our of the fragment cache */
        popFragmentFromStack();

        // After the connection screen is popped, an in-app purchase or purchase account screen
        // found beneath it is popped as well.
        Fragment fragment = controller.getCurrentFrag();

        /* The case where the user has clicked on an in-app purchase button  */
        if ((fragment instanceof InAppPurchaseFragment) || (fragment instanceof InAppPurchaseAccountFragment)) {
            popFragmentFromStack();
        }
    }

    @Override
    public void userHasSuccessfullyPurchased(boolean shouldReplaceSubscriptionFragment) {
        InAppPurchaseAccountFragment fragment = new InAppPurchaseAccountFragment();

        // replaceFragment bypasses addFragmentToStack, so bar visibility is updated here
        // explicitly.
        if (shouldReplaceSubscriptionFragment) {
            /* If subscription has been purchased on then we replace the subscription screen with the AccountScreen */
            controller.replaceFragment(fragment);

            updateBottomNavigationViewVisibility(fragment);
        } else {
            /* If subscription has been purchased on the AccountScreen then we just push the new screen to the navigation stack */
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userWantsToReadCgu(Boolean activateCguValidateMode, FragmentBase listener) {
        CguFragment fragment = new CguFragment();

        // The caller becomes the listener only if it implements CguFragment.CguFragmentListener.
        // activateCguValidateMode is unboxed, so a null value throws NullPointerException.
        if (listener instanceof CguFragment.CguFragmentListener) {
            fragment.setListener((CguFragment.CguFragmentListener) listener);
        }

        if (activateCguValidateMode) {
            fragment.activateValidationMode();
        }

        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menu) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, true);
        }
    }

    @Override
    public void userHasClickedOnMenu(WebMenu webMenu) {
        // The web menu chosen by the user becomes the detail screen's menu.
        CustomerAreaDetailFragment fragment = new CustomerAreaDetailFragment();

        fragment.menu = webMenu;

        addFragmentToStack(fragment);
    }

    /* Private methods */
    /**
     * Checks the given url in order to open the appropriate content type (module, gallery, video, ...)
     *
     * @param url   The url to check.
     * @param title The title of the page on which the url has been clicked, used for Analytics purpose.
     */
    private void checkUrl(String url, String title) {
        if (viewModel != null) {
            // A null title becomes an empty string. The overlay stays visible until the url result
            // observer hides it; with no view model nothing is requested and no overlay is shown.
            viewModel.checkUrl(url, title == null ? "" : title);

            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the visibility of the bottom navigation bar view.
     *
     * @param visibility The visibility to apply to the bottom navigation bar view (View.VISIBLE or View.GONE).
     */
    private void updateBottomNavigationViewVisibility(int visibility) {
        // Writes only when the visibility actually differs from the current one.
        if (bottomNavigationView.getVisibility() != visibility) {
            bottomNavigationView.setVisibility(visibility);
        }
    }

    @Override
    public void userHasClickedOnLink(String link, String title) {
        checkUrl(link, title);
    }

    @Override
    public void userHasClickedOnReadLaterButton(ContentBase contentBase) {
        // Same toggle-then-query order as the ContentLight variant, so the toast reflects the
        // state after the change.
        if ((viewModel != null) && (contentBase != null)) {
            /* Adding or removing contentBase in the list of saved contents */
            viewModel.addOrRemoveContentToList(contentBase);

            /* Displaying feedback to the client */
            com.e_i.presse.view.utils.ViewUtils.showToastForClickOnReadLaterButton(getBaseContext(), BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(contentBase));
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        addFragmentToStack(new InAppPurchaseFragment());
    }

    private boolean isDetailOrPdfFragmentBeingPopped() {
        // Reads the current top, so callers must call it before popping.
        return controller.getCurrentFrag() instanceof PaginatedContentDetailFragment || controller.getCurrentFrag() instanceof PdfFormatReaderFragment;
    }

    private void tryToDisplayRating() {
        // The rating campaign check is left to the view model; it runs after leaving an article or
        // PDF reader and after a PDF has been read.
        viewModel.checkCampaign();
    }

    /* Abstract methods implementation */
    @Override
    public int getActivityLayout() {
        return R.layout.activity_main;
    }

    @Override
    public int getNumberOfRootFragments() {
        // Must equal the number of cases getRootFragment handles, indices 0 to 4.
        return 5;
    }

    @Override
    public void onFinishReading(PdfReader pdfReader) {
        tryToDisplayRating();
    }

    @Override
    public void refreshKioskPromo() {
        // Asks the view model to handle kiosk features again, passing false.
        viewModel.handleKioskFeatures(false);
    }

    @Override
    public void userHasClickedOnClose() {
        // Closing the current screen is a plain pop with bar visibility recomputed.
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnCmpButton() {
        // Forces the consent interface to show.
        DidomiHelper.forceShowDidomi(this);
    }

    @Override
    public void userHasClickedOnConfidentialitySettings() {
        // Opens the consent preferences screen.
        DidomiHelper.showDidomiPreferences(this);
    }

    @Override
    public void userHasClickedOnFinish() {
        // Finishing the current flow pops its screen.
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnGenericModule(String url) {
        checkUrl(url);
    }

    @Override
    public void userHasClickedOnHistorySettings() {
        addFragmentToStack(new HistorySettingsFragment());
    }

    @Override
    public void userHasClickedOnInAppPurchaseSettings() {
        addFragmentToStack(new InAppPurchaseRestorationFragment());
    }

    @Override
    public void userHasClickedOnInternalContentList(MenuListContent menu) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, true);
        }
    }

    @Override
    public void userHasClickedOnKeywordBlock(MenuListContent menu) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, true);
        }
    }

    @Override
    public void userHasClickedOnTerminate() {
        // Terminating pops the current screen.
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnValidateHistorisationSettings() {
        // Validating history settings returns to the previous screen.
        popFragmentFromStack();
    }

    @Override
    public void userHasDisconnected() {
        /* After disconnection, the user is sent back from the navigation stack */
        popFragmentFromStack();
    }

    @Override
    public void userHasDismissedDialog(@NonNull DialogFragmentBase dialog) {
        /* Nothing to do */
    }

    @Override
    public void userHasValidateModification() {
        /* After modifications are saved, the user is sent back from the navigation stack */
        popFragmentFromStack();
    }
}
