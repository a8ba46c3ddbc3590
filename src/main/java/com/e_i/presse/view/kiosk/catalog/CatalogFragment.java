/*
 * Displays the kiosk catalog of dated editions in a vertical RecyclerView and turns each click on
 * an edition into opening it, downloading it, offering a subscription or prompting a login. The
 * ViewModel supplies the editions through LiveData, which the observer hands to the adapter. The
 * shared KioskDownloadHelper singleton reports download events back through this fragment's
 * listener callbacks, which forward them to the ViewModel. onCreateView builds the adapter before
 * onActivityCreated starts observing, and the helper listener added there is removed in
 * onDestroyView. Navigation and reader launching are delegated to the host through the Listener
 * interface.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct;
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper;
import com.e_i.presse.helpers.evdarix.EvdarixHelper;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.ScrollToTopInterface;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.kiosk.KioskUtils;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Fragment for Catalog Screen
 */

public class CatalogFragment extends SwipeRefreshFragmentBase<CatalogFragment.Listener> implements CatalogRecyclerViewAdapter.CatalogRecyclerViewAdapterListener, KioskDownloadHelper.Listener, ScrollToTopInterface {

    /**
     * Two placeholders: the edition code, then the compact UTC publication date. The result is
     * appended to the website base URL when a user without rights clicks an edition.
     */
    private static final String EVDARIX_RELATIVE_URL = "/liseuse/%s/%s";
    /**
     * Built once, when the class is initialized, from the base URL ApplicationData returns at that
     * moment.
     */
    private static final String KIOSK_URL = ApplicationData.getWebsiteBaseUrl() + "/liseuse/editions-numeriques";

    /**
     * Exists only between onCreateView and onDestroyView, so every use outside that window must
     * check for null.
     */
    private CatalogRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onActivityCreated; callbacks that can run earlier, such as setUserVisibleHint, guard
     * against it being null.
     */
    private CatalogFragmentViewModel viewModel;

    /**
     * Display a simple message to User
     *
     * @param message the string id of the message
     */
    private void displayMessageToUser(int message) {

        // A resource id of 0 means there is nothing to show, and a Snackbar needs a live view to
        // attach to.
        if (getView() != null && message != 0) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Move the list to the top
     */
    @Override
    public void scrollFragmentToTop() {

        if (recyclerView != null) {
            // Does nothing when the view is not created or has already been destroyed.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_kiosk_catalog_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Instantiate custom Factory for ViewModel
        CatalogFragmentViewModel.Factory factory = new CatalogFragmentViewModel.Factory(BaseApplication.getApplication());

        // Use the default provider and factory to get the ViewModel
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
        // The provider is scoped to this fragment, so get returns the same ViewModel instance on
        // later calls instead of creating a new one.
        viewModel = viewModelProvider.get(CatalogFragmentViewModel.class);

        // Add the listener for the download helper
        KioskDownloadHelper kioskDownloadHelper = KioskDownloadHelper.INSTANCE;
        // Registered each time the activity is created and paired with removeListener in
        // onDestroyView, so the helper does not keep calling a fragment that has no view.
        kioskDownloadHelper.addListener(this);

        // Use the viewLifecycleOwner here instead of "this" fragment
        if (getViewLifecycleOwner() != null) {

            // Observers use the view lifecycle so they stop with the view and never reach the
            // adapter after onDestroyView has cleared it.
            viewModel.getLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());

            // Observe dated editions list
            viewModel.getDatedEditions().observe(getViewLifecycleOwner(), datedEditions -> {
                // Null or empty lists are ignored, so the adapter keeps its previous content. The
                // adapter is already set because onCreateView runs before onActivityCreated.
                if (datedEditions != null && !datedEditions.isEmpty()) {
                    adapter.submitList(datedEditions);
                }
            });

            // Observe when the download is starting or ending
            kioskDownloadHelper.getProductIsDownloadingLiveData().observe(getViewLifecycleOwner(), isDownloading -> {
                if (isDownloading != null) {
                    // Copies the LiveData value into the helper's downloading flag, which
                    // userHasClickedOnEdition reads through isProductDownloading to allow one
                    // download at a time.
                    KioskDownloadHelper.INSTANCE.setProductDownloading(isDownloading);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout; if it returns null, the adapter and list are not set
        // up.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            // Initialize the adapter used by the RecyclerView
            adapter = new CatalogRecyclerViewAdapter(this);

            // Configure RecyclerView
            recyclerView = view.findViewById(R.id.catalog_recyclerview);
            recyclerView.setAdapter(adapter);
            // Vertical and not reversed, so position 0, the target of scrollFragmentToTop, is the
            // first item.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        // Clean references
        adapter = null;
        // The view hierarchy is about to go away, so these references are dropped to avoid holding
        // it.
        recyclerView = null;

        // Remove the listener in the download helper
        KioskDownloadHelper.INSTANCE.removeListener(this);

        // Cleanup comes before super so the references and the helper listener are released while
        // the fragment is still in a known state.
        super.onDestroyView();
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.kiosk_swiperefreshlayout;
    }

    @Override
    public void onRefresh() {

        if (viewModel != null) {
            // Pull-to-refresh only asks the ViewModel to reload; new data arrives through the
            // LiveData observers.
            viewModel.refreshKiosk();
        }
    }

    /**
     * Handles an edition marked as downloaded whose content is not in storage. It removes the
     * entry through the ViewModel when one is given, then always shows an information dialog whose
     * buttons do nothing extra.
     */
    private void handleDownloadedEditionNotInStorage(DownloadedProductBase existingDownloadedProduct) {

        if (existingDownloadedProduct != null) {
            viewModel.removeEditionFromStorage(existingDownloadedProduct);
        }

        // Inform the user with a dialog
        MessageDialog dialog = MessageDialog.newInstance(
                R.string.common_msg_info,
                getString(R.string.kiosk_message_editionmissing),
                R.string.common_action_ok,
                new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {
                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {
                    }
                });
        // Shown with the child fragment manager so the dialog belongs to this fragment.
        dialog.show(getChildFragmentManager(), "edition_error");
    }

    @Override
    public void userHasClickedOnConnectionButton() {

        if (listener != null) {
            // The analytics tag is sent only when a listener exists to receive the click.
            AnalyticsHelper.tagClickOnConnectionInKiosk();
            listener.userHasClickedOnConnexion();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {

        if (listener != null) {
            AnalyticsHelper.tagClickOnSubscribeInKiosk();
            listener.userHasClickedOnSubscribeButton(KIOSK_URL);
        }
    }

    @Override
    public void userHasClickedOnModifyButton() {

        if (listener != null) {
            listener.userHasClickedOnModifyButton(viewModel.getFavoriteEditionCode());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onActivityCreated, when the ViewModel is still null; in that
        // case nothing is tagged or saved.
        if (isVisibleToUser && viewModel != null) {
            handleAnalyticsTag();
            // Consultation time is saved both here and in onResume, so either returning to the tab
            // or resuming the screen updates it.
            viewModel.saveConsultationTime();
        }
    }

    @Override
    public void handleAnalyticsTag() {
        // Screen views are tagged only while the fragment is the visible page.
        if (getUserVisibleHint() && viewModel != null) {
            viewModel.tagScreenView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel != null) {
            // Refresh the user's capabilities
            viewModel.refreshUserCapabilities();
            viewModel.saveConsultationTime();
        }
    }

    /**
     * Opens, downloads or offers a subscription for the clicked edition, depending on the user's rights.
     *
     * @param object EditionElement
     */
    @Override
    public void userHasClickedOnEdition(EditionElement object) {

        // A click on an element with an empty edition key is ignored without any message.
        if (!StringUtils.isEmpty(object.editionKey)) {
            // A missing ViewModel or an unknown code both lead to the common data error message.
            DatedEdition datedEdition = viewModel != null ? viewModel.getDatedEditionByCode(object) : null;

            if (datedEdition != null) {

                KioskDownloadHelper kioskDownloadHelper = KioskDownloadHelper.INSTANCE;
                // True when the click will only open an up-to-date local copy rather than start a
                // download. Example: an up-to-date DownloadedPdfProduct gives false if the user
                // also has Evdarix access, because the Evdarix download branch below matches
                // first.
                boolean isDownloadedEdition = datedEdition instanceof DownloadedProductBase && !((DownloadedProductBase) datedEdition).shouldBeUpdated
                        && (datedEdition instanceof DownloadedEvdarixProduct || datedEdition.getFormatEvdarix() == null || !datedEdition.getFormatEvdarix().isUserGrantedAccess());
                // Only one download may run at a time, but opening an edition that is already
                // downloaded is still allowed during a download.
                if (!kioskDownloadHelper.isProductDownloading() || isDownloadedEdition) { // Check if a product is already being downloaded

                    // Branch order sets the priority: open a local Evdarix copy, download Evdarix,
                    // open a local PDF, download PDF, and only then offer a purchase or login.
                    if (datedEdition instanceof DownloadedEvdarixProduct && !((DownloadedEvdarixProduct) datedEdition).shouldBeUpdated
                            && KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
                        AnalyticsHelper.tagEvdarixFormatScreen(datedEdition);
                        AnalyticsHelper.Kiosk.tagOpenFromCatalog(datedEdition.getEdition().getLabel(), datedEdition.getPublicationDate());
                        // The host activity must be a MainActivity, or this cast throws.
                        EvdarixHelper.openReader(getActivity(), (DownloadedEvdarixProduct) datedEdition, (MainActivity) getActivity());
                    } else if (datedEdition instanceof DownloadedEvdarixProduct && !((DownloadedEvdarixProduct) datedEdition).shouldBeUpdated
                            && !KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
                        // Inconsistent data, the product was expected to be in storage, but it is not =>
                        // remove it and inform the user
                        handleDownloadedEditionNotInStorage((DownloadedProductBase) datedEdition);
                    } else if (datedEdition.getFormatEvdarix() != null && datedEdition.getFormatEvdarix().isUserGrantedAccess()) {
                        // Reached for any edition with granted Evdarix access that is not an
                        // up-to-date Evdarix download, including downloaded PDFs. The
                        // authentication state is passed to the helper.
                        kioskDownloadHelper.downloadProductInEvdarixFormat(datedEdition, isUserAuthenticated());
                    } else if (datedEdition instanceof DownloadedPdfProduct && !((DownloadedPdfProduct) datedEdition).shouldBeUpdated
                            && KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
                        AnalyticsHelper.Kiosk.tagOpenFromCatalog(datedEdition.getEdition().getLabel(), datedEdition.getPublicationDate());
                        if (listener != null) {
                            // The PDF reader is launched by the host; without a listener the click
                            // only tags analytics.
                            listener.launchReader((DownloadedPdfProduct) datedEdition);
                        }
                    } else if(datedEdition instanceof DownloadedPdfProduct && !((DownloadedPdfProduct) datedEdition).shouldBeUpdated
                            && !KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
                        // Inconsistent data, the product was expected to be in storage, but it is not =>
                        // remove it and inform the user
                        handleDownloadedEditionNotInStorage((DownloadedProductBase) datedEdition);
                    } else if (datedEdition.getFormatPdf() != null && datedEdition.getFormatPdf().isUserGrantedAccess()) {
                        // Reached only when Evdarix access is not granted, since the Evdarix
                        // download branch would have matched otherwise.
                        kioskDownloadHelper.downloadProductInPdfFormat(datedEdition);
                    } else if (ApplicationData.isPurchaseFeatureActivated()) {
                        if (listener != null) {
                            // Users with the essential subscription are sent to change their
                            // offer; all other users get a subscription URL for this specific
                            // edition.
                            if (viewModel.isUserEssential()) {
                                AnalyticsHelper.tagClickOnEditionWithEssentialSubscription();
                                listener.userHasClickedOnChangeOffer();
                            } else {
                                AnalyticsHelper.tagClickOnEditionWithoutSubscription();
                                // For an edition code "abc", the URL is the base URL followed by
                                // "/liseuse/abc/" and the compact UTC form of the publication
                                // date.
                                String formattedUrl = ApplicationData.getWebsiteBaseUrl() +
                                        String.format(EVDARIX_RELATIVE_URL, datedEdition.getEdition().getCode(),
                                                DateToStringUtils.getCompactDateUtcFormat(datedEdition.getPublicationDate()));
                                listener.userHasClickedOnSubscribeButton(formattedUrl);
                            }
                        }
                    } else {
                        // With purchase turned off, authenticated users lacking rights get a
                        // snackbar, and anonymous users get a dialog offering to log in.
                        if (isUserAuthenticated()) {
                            displayMessageToUser(R.string.kiosk_message_notallowed);
                        } else {
                            // Open a dialog to inform the user
                            MessageDialog messageDialog = MessageDialog.newInstance(
                                    R.string.common_msg_info,
                                    getString(R.string.kiosk_message_mustlogin),
                                    R.string.ident_action_submit,
                                    R.string.common_action_cancel,
                                    new MessageDialog.Listener() {

                                        @Override
                                        public void userHasValidatedMessageDialog() {
                                            // The listener is checked when the button is pressed,
                                            // because the fragment may have lost its host since
                                            // the dialog opened.
                                            if (listener != null)
                                                listener.userHasClickedOnConnexion();
                                        }

                                        @Override
                                        public void userHasDismissedDialog(DialogFragmentBase dialog) {
                                        }
                                    });

                            messageDialog.show(getChildFragmentManager(), "connection");
                        }
                    }
                } else {
                    // Another product is downloading and this click would start a new download.
                    displayMessageToUser(R.string.kiosk_message_maxdl);
                }
            } else {
                displayMessageToUser(R.string.common_error_data);
            }
        }
    }

    @Override
    public int getLoadingView() {
        // Together with the two ids below, this names a view in the catalog layout that the
        // loading base class toggles.
        return R.id.loading_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public void userHasClickedOnDescriptionButton(boolean descriptionExpanded) {
        // The expanded state is not used; the description button acts like the subscribe button
        // and opens the kiosk page.
        if (listener != null) {
            AnalyticsHelper.tagClickOnSubscribeInKiosk();
            listener.userHasClickedOnSubscribeButton(KIOSK_URL);
        }
    }

    @Override
    public void userHasClickedOnCancel(EditionElement object) {
        // Does nothing if the ViewModel is missing or the element no longer matches a dated
        // edition.
        DatedEdition datedEdition = viewModel != null ? viewModel.getDatedEditionByCode(object) : null;

        if (datedEdition != null) {
            // Cancel the download
            KioskDownloadHelper.INSTANCE.cancelDownload(datedEdition);
        }
    }

    @Override
    public void userHasClickedOnChangeOffer() {

        if (listener != null) {
            AnalyticsHelper.tagClickOnChangeOfferInKiosk();
            listener.userHasClickedOnChangeOffer();
        }
    }

    @Override
    public void productIsDownloading(@NonNull DownloadProduct<?> datedEdition) {
        if (viewModel != null) {
            // Called by the download helper when a product starts downloading; the product is
            // passed to the ViewModel's handleFusionOfList.
            viewModel.handleFusionOfList(datedEdition);
        }
    }

    @Override
    public void productDownloadCancelled() {
        if (viewModel != null) {
            // The no-argument form is used after a cancellation, because no product is passed with
            // that event.
            viewModel.handleFusionOfList();
        }
    }

    /**
     * Implemented by the host to handle navigation that this fragment cannot perform itself, such
     * as opening the reader, the login screen or subscription pages.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {

        /**
         * Launch reader for a pdf product.
         * @param downloadedPdfProduct Opened pdf product
         */
        void launchReader(DownloadedPdfProduct downloadedPdfProduct);

        /**
         * The user has clicked on the Connexion button.
         */
        void userHasClickedOnConnexion();

        /**
         * The user has clicked on the Subscribe button.
         * @param url the url to go to
         */
        void userHasClickedOnSubscribeButton(String url);

        /**
         * The user has clicked on the Change Offer button.
         */
        void userHasClickedOnChangeOffer();

        /**
         * The user has clicked on the Modify button.
         * @param editionCode the favorite edition code of the user
         */
        void userHasClickedOnModifyButton(String editionCode);
    }
}
