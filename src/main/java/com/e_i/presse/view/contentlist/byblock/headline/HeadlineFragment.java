/*
 * Shows the headline list, built block by block on the shared list base, and adds a kiosk promo
 * block and custom content blocks on top of it. The adapter reports clicks and scrolls here. Each
 * one is recorded on the view model and passed to the host through the listener, after the paged
 * list and the block's content list have both been checked for the clicked positions. A click on a
 * kiosk promo product opens an edition already in storage, starts a download, or sends the user to
 * the kiosk, depending on its format, access rights and whether a download is running. The
 * fragment registers with the KioskDownloadHelper singleton in onActivityCreated and unregisters
 * in onDestroyView, and refreshes the kiosk promo data whenever a download changes state.
 */
package com.e_i.presse.view.contentlist.byblock.headline;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper;
import com.e_i.presse.helpers.kiosk.KioskPromoHelper;
import com.e_i.presse.helpers.evdarix.EvdarixHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.CustomBlockItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.kiosk.KioskUtils;
import com.e_i.presse.view.onboarding.OnBoardingActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Acts as the adapter's listener and as a download listener, so kiosk download events reach this
 * screen while its view exists.
 */
public class HeadlineFragment extends ListByBlockFragmentBase<HeadlineAdapter, HeadlineFragmentViewModel>
    implements HeadlineAdapter.Listener, KioskDownloadHelper.Listener {

    // region INTERFACE
    public interface Listener extends ListByBlockFragmentBase.Listener {

        /**
         * Lance le mode lecture d'un DownloadedPdfProduct.
         *
         * @param downloadedPdfProduct Le DownloadedPdfProduct à lire.
         */
        void launchReader(DownloadedPdfProduct downloadedPdfProduct);

        /**
         * Rafraîchit les données du kiosque sur l'activité.
         */
        void refreshKioskPromo();

        /**
         * Envoie l'utilisateur au Kiosque.
         */
        void userHasClickedOnGoToKiosk();

    }
    // endregion


    // region FRAGMENT
    @Override
    public void createViewModel() {

        // Récupération de la ViewModel
        HeadlineFragmentViewModel.Factory
            factory = new HeadlineFragmentViewModel.Factory(BaseApplication.getApplication());
        // The factory supplies the application to the view model, and the provider scoped to this
        // fragment returns the same instance across configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(HeadlineFragmentViewModel.class);

    }

    @Override
    public int getAvailableWidth() {

        /* La largeur disponible pour afficher un contenu (créatif) */
        float density = getResources().getDisplayMetrics().density;
        // Falls back to the full screen width in pixels when the list has not been measured yet.
        int widthAvail = Resources.getSystem().getDisplayMetrics().widthPixels;
        if ((recyclerView != null) && (recyclerView.getMeasuredWidth() != 0)) {
            widthAvail = recyclerView.getMeasuredWidth();
        }
        // Converts pixels to dp, for example a measured width of 1080 px at density 2.625 gives
        // 411.
        return (int) (widthAvail / density);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // The base call runs first so that viewModel, adapter and recyclerView are set up before
        // the observers below use them.
        super.onActivityCreated(savedInstanceState);

        // Souscriptions aux LiveData
        KioskDownloadHelper.INSTANCE.addListener(this);
        // Every observer is tied to the view lifecycle, so it stops when the view is destroyed and
        // is not stacked again when the view is rebuilt.
        if (getViewLifecycleOwner() != null) {

            // Écoute pour savoir si on doit afficher l'onboarding
            viewModel.shouldDisplayOnBoarding().observe(getViewLifecycleOwner(), event -> {
                if (event == null) {
                    return;
                }
                // The event is consumed once, so a redelivered value after rotation does not
                // launch onboarding a second time.
                Boolean shouldDisplay = event.getContentIfNotHandled();
                // Onboarding is started only while this page is the one the user sees.
                if ((shouldDisplay != null) && shouldDisplay && getUserVisibleHint()) {
                    startActivity(new Intent(getActivity(), OnBoardingActivity.class));
                }
            });

            // Écoute pour savoir si on doit rafraichir le bloc kiosk
            viewModel.shouldKioskPromoBeRefreshed().observe(getViewLifecycleOwner(), shouldRefresh -> {
                // A null or false value means there is nothing to refresh.
                if ((shouldRefresh == null) || !shouldRefresh) {
                    return;
                }
                // Only a host implementing this fragment's own Listener can refresh the kiosk
                // promo, so other hosts are skipped.
                if (this.listener instanceof Listener) {
                    ((Listener) this.listener).refreshKioskPromo();
                }
            });

            KioskPromoHelper.INSTANCE.getKioskPromoLiveData().observe(getViewLifecycleOwner(), data -> {
                // Data that arrives before the adapter exists is dropped, and the later emission
                // is applied instead.
                if (data == null || adapter == null) {
                    return;
                }
                ((HeadlineAdapter) this.adapter).setKioskPromoData(data);
            });

            KioskDownloadHelper.INSTANCE.getProductIsDownloadingLiveData().observe(getViewLifecycleOwner(), isdownloading -> {
                if (isdownloading != null) {
                    // Copies the LiveData value into the helper's flag, which is what
                    // isProductDownloading reads in the click handler.
                    KioskDownloadHelper.INSTANCE.setProductDownloading(isdownloading);
                }
            });
        }

        // Rafraîchissement des layouts
        if (this.getUserVisibleHint() && (viewModel != null)) {
            // The layouts are refreshed only for the visible page, using the current login state.
            viewModel.refreshLayouts(SessionData.isUserAuthenticated());
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Identification du fragment vis-à-vis du suivi des parcours
        setUserPath(UserPath.HEADLINE);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Ajout d'un listener sur le RecyclerView afin de détecter les scrolls occasionnés par l'utilisateur.
        // Cela permet ensuite de détecter quand le bloc Kiosque rentre dans l'écran, et ainsi "tagguer" son
        // affichage.
        if (recyclerView != null) {
            // Each scroll re-checks whether the kiosk block is fully on screen.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    handleScroll();
                }
            });
        }
        return view;

    }

    @Override
    public void addPagedListCallback(@NonNull PagedList<ItemBase> pagedList) {
        // A weak callback lets the paged list be collected without holding this fragment, and null
        // means there is no earlier snapshot to compare against.
        pagedList.addWeakCallback(null, getPagedListCallback());
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.content_list_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, so no download callback arrives on a fragment
        // without a view.
        KioskDownloadHelper.INSTANCE.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public HeadlineAdapter getListByBlockAdapter(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, SparseIntArray tabPositions) {
        // The fragment itself is passed in two argument positions.
        return new HeadlineAdapter(dfpAdLoaderHelper, taboolaLoaderHelper, this, this, tabPositions);
    }

    @Override
    public void setTaboolaPage() {
        // Taboola is given a page only once the view model has a page URL.
        if ((viewModel != null) && (viewModel.getPageUrl() != null)) {
            getTaboolaLoaderHelper().setTaboolaPage(true, viewModel.getPageUrl());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Tag de l'affichage du bloc kiosque (position 11) s'il est entièrement visible
        if (ApplicationData.isKioskFeatureActivated() && this.isScreenVisible && viewModel != null) {
            // Position 11 is fully shown when the last fully visible item is at or after it and
            // the first is at or before it. For example, first 8 and last 12 records a display,
            // while first 12 and last 15 does not.
            if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= 11
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 11) {
                viewModel.tagKioskPromoDisplay();
            }
        }
    }

    /**
     * A zero resource id or a missing view shows nothing.
     */
    private void displayMessageToUser(int idMessage) {
        // Affichage d'un message à l'utilisateur
        if (this.getView() != null && idMessage != 0) {
            Snackbar.make(this.getView(), idMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void tagContentOpening(ContentLight contentLight) {
        // Sends the open event to the view model, which records it.
        viewModel.tagContentOpening(contentLight);
    }

    /**
     * Teste si le bloc kiosque (position 11) est entièrement affiché afin de "tagguer" son affichage.
     */
    private void handleScroll() {
        // Uses the same test as setUserVisibleHint, but does not require the screen to be visible.
        if (ApplicationData.isKioskFeatureActivated() && viewModel != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= 11
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 11) {
                viewModel.tagKioskPromoDisplay();
            }
        }
    }
    // endregion


    // region LISTBYBLOCKADAPTER.LISTENER
    @Override
    public void userHasClickedOnCustomContent(int positionOfSubItem, int positionOfItem) {

        // With no view model or no host, the click is ignored.
        if ((viewModel == null) || (listener == null)) {
            return;
        }
        // The position is stored before validation, so it is saved even when the click is later
        // ignored.
        viewModel.setPosition(positionOfSubItem, positionOfItem);

        // Récupération de la liste des items
        HeadlineFragmentViewModel
            blockedViewModel = (HeadlineFragmentViewModel)viewModel;
        // Reads the paged list's current snapshot. The block index is checked against that
        // snapshot, then the sub-index is checked against the block's own contents.
        PagedList<ItemBase> itemBaseList = blockedViewModel.getPagedList().getValue();

        // Si l'élément sur lequel l'utilisateur a cliqué est vide, on arrête tout
        if ((itemBaseList != null) && (itemBaseList.size() > 0) && (positionOfItem < itemBaseList.size()) && (positionOfItem >= 0)) {

            // Récupération de l'item correspondant à la position reçue
            ItemBase itemBase = itemBaseList.get(positionOfItem);
            // Only custom blocks hold a sub-list of contents, so clicks on any other item type end
            // here.
            if (itemBase instanceof CustomBlockItem) {
                CustomBlockItem customBlockItem = (CustomBlockItem)itemBase;

                // Sortie si le customContentList contenu dans le CustomBlock est vide
                List<ContentLight> contentLightList = customBlockItem.contentLights;
                if ((contentLightList == null) || contentLightList.isEmpty()) {
                    return;
                }

                // Récupération de l'item correspondant à la position reçue
                if ((positionOfSubItem < contentLightList.size()) && (positionOfSubItem >= 0)) {

                    // A null entry in the list is skipped silently.
                    ContentLight contentLight = contentLightList.get(positionOfSubItem);
                    if (contentLight != null) {
                        ((ListByBlockFragmentBase.Listener) listener)
                                .userHasClickedOnContent(
                                        contentLightList,
                                        contentLightList.indexOf(contentLight),
                                        getUserPath());
                        // The host is told first and the open is recorded afterwards. indexOf
                        // returns the first equal entry, which is the clicked position unless an
                        // earlier entry is equal to it.
                        tagContentOpening(contentLight);
                    }
                }
            }
        }

    }

    /**
     * Resolves the clicked content the same way as userHasClickedOnCustomContent, but asks the
     * host to save it for later instead of opening it.
     */
    @Override
    public void userHasClickedOnCustomReadLater(int positionOfSubItem, int positionOfItem) {

        if ((viewModel == null) || (listener == null)) {
            return;
        }
        viewModel.setPosition(positionOfSubItem, positionOfItem);

        // Récupération de la liste des items
        HeadlineFragmentViewModel
            blockedViewModel = (HeadlineFragmentViewModel)viewModel;
        PagedList<ItemBase> itemBaseList = blockedViewModel.getPagedList().getValue();

        // Si l'élément sur lequel l'utilisateur a cliqué est vide, on arrête tout
        if ((itemBaseList != null) && (itemBaseList.size() > 0) && (positionOfItem < itemBaseList.size()) && (positionOfItem >= 0)) {

            // Récupération de l'item correspondant à la position reçue
            ItemBase itemBase = itemBaseList.get(positionOfItem);
            if (itemBase instanceof CustomBlockItem) {
                CustomBlockItem customBlockItem = (CustomBlockItem)itemBase;

                // Sortie si le customContentList contenu dans le CustomBlock est vide
                List<ContentLight> contentList = customBlockItem.contentLights;
                if ((contentList == null) || contentList.isEmpty()) {
                    return;
                }

                // Récupération de l'item correspondant à la position reçue
                if ((positionOfSubItem < contentList.size()) && (positionOfSubItem >= 0)) {

                    ContentLight content = contentList.get(positionOfSubItem);
                    if (content != null) {
                        listener
                            .userHasClickedOnReadLaterButton(content);
                        // The click is recorded only after the host has handled it.
                        viewModel.tagClickOnReadLaterButton(content);
                    }
                }
            }
        }

    }

    @Override
    public void userHasClickedOnElectionBanner() {
        if (this.listener != null) {
            ((ListByBlockFragmentBase.Listener) this.listener).userHasClickedOnElectionBanner();
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(String urlToLibra) {
        if (this.listener != null) {
            if (this.viewModel != null) {
                ((HeadlineFragmentViewModel) this.viewModel).tagLibraMemoriaOpening();
            }
            // The open is recorded only when the view model exists, but the host is told in either
            // case.
            this.listener.userHasClickedOnGoToLibra(urlToLibra);
        }
    }

    @Override
    public void userHasClickedOnKioskPromoProduct(int headlineProductPosition) {

        // Looks up the promo entry at this position, and a missing entry shows a data error.
        DatedEdition datedEdition = KioskPromoHelper.INSTANCE.getProduct(headlineProductPosition);
        if (datedEdition == null) {
            displayMessageToUser(R.string.common_error_data);
            return;
        }

        if (viewModel != null) {
            ((HeadlineFragmentViewModel) viewModel).tagKioskPromoProductClick(datedEdition, headlineProductPosition);
        }

        KioskDownloadHelper kioskDownloadHelper = KioskDownloadHelper.INSTANCE;

        // An Evdarix edition that is already downloaded and up to date is opened from storage
        // without downloading it again.
        if (datedEdition instanceof DownloadedEvdarixProduct) {

            DownloadedEvdarixProduct downloadedEvdarixProduct = (DownloadedEvdarixProduct) datedEdition;
            if (!downloadedEvdarixProduct.shouldBeUpdated) {

                // Vérif si l'édition est toujours présente dans le device
                DownloadedProductBase downloadedProductBase = (DownloadedProductBase) datedEdition;
                // If the file is still on the device, the screen is recorded and the reader opens.
                // Otherwise the stale entry is removed and the user is warned.
                if (KioskUtils.isDownloadedProductInStorage(downloadedProductBase)) {

                    AnalyticsHelper.tagEvdarixFormatScreen(datedEdition);
                    EvdarixHelper.openReader(getActivity(), downloadedEvdarixProduct, (MainActivity)getActivity());

                }
                // Si l'édition n'est pas retrouvée, on envoie un message d'erreur à l'utilisateur
                else {
                    handleDownloadedEditionNotInStorage(downloadedProductBase);
                }
                // Returns whether or not the edition was found, so no download starts for it.
                return;
            }
        }

        // Si le téléchargement d'un produit est déjà en cours, on averti l'utilisateur
        if ((datedEdition.getFormatEvdarix() != null) && kioskDownloadHelper.isProductDownloading()) {
            // Only one download runs at a time, so the user is told to wait.
            displayMessageToUser(R.string.kiosk_message_maxdl);
            return;
        }

        // When an edition has an Evdarix format, that format takes priority over PDF.
        if (datedEdition.getFormatEvdarix() != null) {
            // Si l'utilisateur n'a pas accès à ce format, on redirige l'utilisateur vers le kiosque
            if (datedEdition.getFormatEvdarix().isUserGrantedAccess()) {
                kioskDownloadHelper.downloadProductInEvdarixFormat(datedEdition, isUserAuthenticated());
            } else {
                // A null label skips the "more" tracking in userHasClickedOnKioskPromoGoToKiosk,
                // so only the navigation happens.
                userHasClickedOnKioskPromoGoToKiosk(null);
            }
        } else {
            // For PDF, an up-to-date downloaded copy opens through the host's reader. Its storage
            // check and cleanup match the Evdarix branch.
            if (datedEdition instanceof DownloadedPdfProduct) {

                DownloadedPdfProduct downloadedPdfProduct = (DownloadedPdfProduct) datedEdition;
                if (!downloadedPdfProduct.shouldBeUpdated) {

                    // Vérif si l'édition est toujours présente dans le device
                    DownloadedProductBase downloadedProductBase = (DownloadedProductBase) datedEdition;
                    if (KioskUtils.isDownloadedProductInStorage(downloadedProductBase)) {

                        if (listener instanceof Listener) {
                            ((Listener) listener).launchReader(downloadedPdfProduct);
                        }
                    }
                    // Si l'édition n'est pas retrouvée, on envoie un message d'erreur à l'utilisateur
                    else {
                        handleDownloadedEditionNotInStorage(downloadedProductBase);
                    }
                    return;
                }
            }
            // Si le téléchargement d'un produit est déjà en cours, on averti l'utilisateur
            if (kioskDownloadHelper.isProductDownloading()) {
                // This download check is repeated because the PDF path does not go through the
                // Evdarix check above.
                displayMessageToUser(R.string.kiosk_message_maxdl);
                return;
            }
            // An edition with neither an Evdarix nor a PDF format causes no action.
            if (datedEdition.getFormatPdf() != null) {
                // Si l'utilisateur n'a pas accès à ce format, on redirige l'utilisateur vers le kiosque
                if (datedEdition.getFormatPdf().isUserGrantedAccess()) {
                    kioskDownloadHelper.downloadProductInPdfFormat(datedEdition);
                } else {
                    userHasClickedOnKioskPromoGoToKiosk(null);
                }
            }
        }

    }

    @Override
    public void userHasClickedOnKioskPromoGoToKiosk(String goToKioskButtonLabel) {
        if (this.listener instanceof Listener) {
            // The "more" click is recorded only when a button label was given.
            if ((this.viewModel != null) && !StringUtils.isEmpty(goToKioskButtonLabel)) {
                viewModel.tagKioskPromoMoreClick(goToKioskButtonLabel);
            }
            ((Listener) this.listener).userHasClickedOnGoToKiosk();
        }
    }

    @Override
    public void userHasClickedOnKioskPromoItemCancelButton(int headlineProductPosition) {
        // An unknown position cancels nothing.
        DatedEdition datedEdition = KioskPromoHelper.INSTANCE.getProduct(headlineProductPosition);
        if (datedEdition != null) {
            KioskDownloadHelper.INSTANCE.cancelDownload(datedEdition);
        }
    }

    @Override
    public void userHasScrolled(int positionOfSubItem, int positionOfItem) {
        // Stores the latest scroll position on the view model.
        if (this.viewModel != null) {
            ((HeadlineFragmentViewModel) this.viewModel).setPosition(positionOfSubItem, positionOfItem);
        }
    }

    @Override
    public void userHasScrolledKioskPromo() {
        if (this.viewModel != null) {
            ((HeadlineFragmentViewModel) this.viewModel).tagKioskPromoScroll();
        }
    }


    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        // The host keeps control of the status bar while this fragment is shown.
        return false;
    }
    // endregion


    private void handleDownloadedEditionNotInStorage(DownloadedProductBase downloadedProductBase) {

        // Suppression de l'édition manquante
        if (downloadedProductBase != null) {
            // Drops the missing edition from the stored data so the next click does not find it
            // again.
            viewModel.removeProductFromStorage(downloadedProductBase);
        }

        // The dialog's callbacks do nothing, so closing it only hides it.
        MessageDialog.newInstance(R.string.common_msg_info,
                getString(R.string.kiosk_message_editionmissing),
                R.string.common_action_ok,
                new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {}

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialogFragmentBase) {}
                }).
                show(getChildFragmentManager(), "edition_error");
    }

    // region KIOSKDOWNLOADHELPER.LISTENER
    @Override
    public void productDownloadCancelled() {
        // Reloads the promo data so the cancelled download no longer appears in progress.
        KioskPromoHelper.INSTANCE.updateData();
    }

    @Override
    public void productIsDownloading(@NonNull DownloadProduct<?> downloadProduct) {
        // Passes the current download to the promo data so the block can show its progress.
        KioskPromoHelper.INSTANCE.updateData(downloadProduct);
    }
    // endregion

}
