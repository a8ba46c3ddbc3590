/*
 * Shows the stored in-app purchase order, lets the user restore a purchase, and lets them share
 * the order details as text. The view model supplies two LiveData streams: the current order,
 * which fills or hides the detail views, and one-shot restoration events, which drive the button
 * state, the loading view and the result dialogs. A click on the restore button starts a restore
 * through the view model only if none is loading, and a click on the data view sends a plain-text
 * summary through a chooser. View references are set in onCreateView and cleared in onDestroyView,
 * and observers are bound to the view lifecycle so they stop before that happens.
 */
package com.e_i.presse.view.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.ei.EIApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is the fragment for in-app purchase management.
 */
public class InAppPurchaseRestorationFragment extends FragmentBase<InAppPurchaseRestorationFragment.Listener> implements View.OnClickListener, CustomToolbar.Listener {


    // region [interface]

    /**
     * Interface for communication with the Activity
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {

        /**
         * The user has requested make a connection.
         */
        void userHasClickedOnConnectionButton();
    }

    // endregion


    // region [constantes]

    private static final int ORDER_LINKED_TO_USER_ERROR_CODE = 412;

    /**
     * Error return codes from a failed restore, checked when the user validates the error dialog:
     * either one sends the user to the connection screen through the listener, while any other
     * code just closes the dialog.
     */
    private static final int ORDER_LINKED_TO_OTHER_USER_ERROR_CODE = 413;

    // endregion


    // region [variables]

    /**
     * The view model
     */
    private InAppPurchaseRestorationFragmentViewModel viewModel;

    /**
     * The toolbar
     */
    private CustomToolbar toolbar;

    /**
     * The text view for puchased product name
     */
    private CustomTextView productTextView;

    /**
     * The text view for current state
     */
    private CustomTextView stateTextView;

    /**
     * The text view for order id
     */
    private CustomTextView keyTextView;

    /**
     * The text view for original key
     */
    private CustomTextView refTextView;

    /**
     * The text view for creation date
     */
    private CustomTextView creationDateTextView;

    /**
     * The text view for the expiration date
     */
    private CustomTextView expirationDateTextView;

    /**
     * The group that contains order details
     */
    private Group dataGroup;

    /**
     * The view that contains purchase data
     */
    private View dataView;

    /**
     * The view that contains the "no purchase" message
     */
    private CustomTextView purchaseNoneTextView;

    /**
     * The text view for the restoration button
     */
    private CustomTextView restorationButton;

    /**
     * The loading view
     */
    private View loadingView;

    /**
     * The formatter for order dates.
     */
    private SimpleDateFormat dateFormat;

    // endregion


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory takes its billing helper and order repository from the application, and the
        // provider keeps a single view model for this fragment across view recreation.
        InAppPurchaseRestorationFragmentViewModel.Factory factory = new InAppPurchaseRestorationFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(InAppPurchaseRestorationFragmentViewModel.class);

        // Observers use the view lifecycle owner so they are removed with the view, before
        // onDestroyView clears the fields they write to.
        if (getViewLifecycleOwner() != null) {
            viewModel.getCurrentOrder().observe(getViewLifecycleOwner(), new Observer<PurchaseOrder>() {
                @Override
                public void onChanged(@Nullable PurchaseOrder purchaseOrder) {
                    // A non-null order shows the detail group and hides the "no purchase" message,
                    // and null does the reverse. dateFormat has already been created by
                    // onCreateView at this point.
                    if (purchaseOrder != null) {
                        productTextView.setText(purchaseOrder.getProductName());
                        // The state is "expired" once the current time is past the expiration
                        // date, otherwise "pending", so an order that expired a minute ago shows
                        // as expired.
                        stateTextView.setText(getString(new Date().after(purchaseOrder.getExpirationDate())?R.string.setting_label_purchasestate_expired:R.string.setting_label_purchasestate_pending));
                        keyTextView.setText(purchaseOrder.getOrderId());
                        refTextView.setText(purchaseOrder.getOriginalOrderId());
                        creationDateTextView.setText(dateFormat.format(purchaseOrder.getOriginalOrderDate()));
                        expirationDateTextView.setText(dateFormat.format(purchaseOrder.getExpirationDate()));
                        dataGroup.setVisibility(View.VISIBLE);
                        purchaseNoneTextView.setVisibility(View.GONE);
                    } else {
                        dataGroup.setVisibility(View.GONE);
                        purchaseNoneTextView.setVisibility(View.VISIBLE);
                    }
                }
            });

            viewModel.getRestoringOrder().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<PurchaseOrderDto>>>() {
                @Override
                public void onChanged(@Nullable final Event<ResourceBase<PurchaseOrderDto>> purchaseOrderResourceEvent) {
                    if (purchaseOrderResourceEvent != null) {
                        // peekContent reads the state without consuming it, so loading updates
                        // only disable the button. A final state is consumed once by
                        // getContentIfNotHandled, so a redelivered event still re-enables the
                        // button and hides the loading view but shows no dialog again.
                        if (!purchaseOrderResourceEvent.peekContent().isLoading()) {
                            final ResourceBase<PurchaseOrderDto> temporaryPurchaseOrderResource = purchaseOrderResourceEvent.getContentIfNotHandled();

                            restorationButton.setEnabled(true);
                            loadingView.setVisibility(View.GONE);

                            // Null here means the event was already handled.
                            if (temporaryPurchaseOrderResource != null) {
                                if (temporaryPurchaseOrderResource.isSuccess()) {
                                    MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, getString(R.string.inapp_label_restoration_success), R.string.common_action_ok, new MessageDialog.Listener() {
                                        @Override
                                        public void userHasValidatedMessageDialog() {
                                        }

                                        @Override
                                        public void userHasDismissedDialog(DialogFragmentBase fragment) {
                                        }
                                    });
                                    messageDialog.show(getChildFragmentManager(), "restoration_success");
                                }
                                // The success dialog and the message below are chosen
                                // independently. A success resource that is none of error, no-data
                                // or network-error leaves message null, so only the success dialog
                                // appears.
                                final String message;
                                if (temporaryPurchaseOrderResource.isError()) {
                                    ResourceError error = (ResourceError) temporaryPurchaseOrderResource;
                                    // The cast relies on an error resource being a ResourceError.
                                    // An empty server message falls back to the generic store
                                    // cache message.
                                    message = StringUtils.isEmpty(error.message)?getString(R.string.inapp_message_playstore_cache_issue):error.message;
                                } else if (temporaryPurchaseOrderResource.isNoData()) {
                                    message = getString(R.string.inapp_message_playstore_nopurchase_issue);
                                } else if (temporaryPurchaseOrderResource.isNetworkError()) {
                                    message = getString(R.string.inapp_message_playstore_data_issue);
                                } else {
                                    message = null;
                                }
                                if (!StringUtils.isEmpty(message)) {
                                    MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, message, R.string.common_action_ok, new MessageDialog.Listener() {
                                        @Override
                                        public void userHasValidatedMessageDialog() {
                                            // Only errors whose returnCode is 412 or 413 lead to
                                            // the connection screen, and only when the user
                                            // presses OK, not when the dialog is dismissed.
                                            if (temporaryPurchaseOrderResource.isError()) {
                                                ResourceError error = (ResourceError) temporaryPurchaseOrderResource;
                                                if (error != null) {
                                                    if (error.returnCode == ORDER_LINKED_TO_USER_ERROR_CODE || error.returnCode == ORDER_LINKED_TO_OTHER_USER_ERROR_CODE) {
                                                        AnalyticsHelper.tagClickOnConnectionInRestorePurchase();
                                                        if (listener != null) {
                                                            listener.userHasClickedOnConnectionButton();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void userHasDismissedDialog(DialogFragmentBase fragment) {
                                        }
                                    });
                                    messageDialog.show(getChildFragmentManager(), "error");
                                }
                            }
                        } else {
                            // The button stays disabled while a restore is loading. The loading
                            // view itself is shown by onClick.
                            restorationButton.setEnabled(false);
                        }
                    }
                }
            });
        }

        AnalyticsHelper.tagInAppSettingsScreen();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_app_purchase_restoration_button:
                ResourceBase<PurchaseOrderDto> restorationResource = null;
                // The latest restoration state is peeked without consuming it, so a restore
                // already loading blocks a second one while a finished or missing state allows a
                // new one.
                if (viewModel != null && viewModel.getRestoringOrder().getValue() != null) {
                    restorationResource = viewModel.getRestoringOrder().getValue().peekContent();
                }
                if (restorationResource == null || !restorationResource.isLoading()) {
                    // The loading view appears at once and is hidden by the restoration observer
                    // when a final state arrives.
                    loadingView.setVisibility(View.VISIBLE);
                    viewModel.restoreOrder(isUserAuthenticated());
                }
                break;
            case R.id.data_view:
                // A click on the data view shares the current order only if one exists. Without an
                // order the click does nothing.
                PurchaseOrder purchaseOrder = null;
                if (viewModel != null && viewModel.getCurrentOrder().getValue() != null) {
                    purchaseOrder = viewModel.getCurrentOrder().getValue();
                }
                if (purchaseOrder != null) {
                    // Builds six "label value" lines in the same order as the screen, computing
                    // the state with the same expiration test as the order observer.
                    String content = String.format("%s %s\n%s %s\n%s %s\n%s %s\n%s %s\n%s %s",
                            getString(R.string.setting_label_purchaseproduct), purchaseOrder.getProductName(),
                            getString(R.string.setting_label_purchasestate), getString((new Date()).after(purchaseOrder.getExpirationDate())?R.string.setting_label_purchasestate_expired:R.string.setting_label_purchasestate_pending),
                            getString(R.string.setting_label_purchaseorderid), purchaseOrder.getOrderId(),
                            getString(R.string.setting_label_purchaserefid), purchaseOrder.getOriginalOrderId(),
                            getString(R.string.setting_label_purchasecreationdate), dateFormat.format(purchaseOrder.getOriginalOrderDate()),
                            getString(R.string.setting_label_purchaseexpirationdate), dateFormat.format(purchaseOrder.getExpirationDate()));
                    // ACTION_SEND with plain text lets the user pick any app that accepts text,
                    // and the chooser title is shown in the system picker.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_button_purchaserestore));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.inapp_message_copytoclipboard)));
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The formatter uses the application locale with day/month/year and 24-hour time to
            // the second. It is created here, so both observers and the share action depend on the
            // view having been created.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", EIApplication.getLocale());
            // Dates are shown in the device's current default time zone.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            dateFormat.setTimeZone(timeZone);
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setLabelText(R.string.settings_label_inapp);
            toolbar.setListener(this);
            loadingView = view.findViewById(R.id.loading_view);

            productTextView = view.findViewById(R.id.product_value_textview);
            stateTextView = view.findViewById(R.id.state_value_textview);
            keyTextView = view.findViewById(R.id.key_value_textview);
            refTextView = view.findViewById(R.id.ref_value_textview);
            creationDateTextView = view.findViewById(R.id.creationdate_value_textview);
            expirationDateTextView = view.findViewById(R.id.expirationdate_value_textview);
            dataGroup = view.findViewById(R.id.data_group);
            dataView = view.findViewById(R.id.data_view);
            // This fragment handles clicks for both the data view and the restore button, and
            // onClick tells them apart by view id.
            dataView.setOnClickListener(this);
            purchaseNoneTextView = view.findViewById(R.id.purchasenone_textview);

            restorationButton = view.findViewById(R.id.in_app_purchase_restoration_button);
            restorationButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and every view reference is released so the fragment does not
        // keep the destroyed view hierarchy alive. The view model survives, and the next
        // onCreateView looks up the references again.
        dataView.setOnClickListener(null);
        restorationButton.setOnClickListener(null);
        toolbar.setListener(null);
        productTextView = null;
        stateTextView = null;
        keyTextView = null;
        refTextView = null;
        creationDateTextView = null;
        expirationDateTextView = null;
        restorationButton = null;
        loadingView = null;
        dataView = null;
        dateFormat = null;
        dataGroup = null;
        purchaseNoneTextView = null;
        toolbar = null;
        super.onDestroyView();
    }

    /**
     * Back navigation is passed to the activity listener when one is attached.
     */
    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    /**
     * The toolbar right button has no action on this screen.
     */
    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public int getFragmentLayout() {
        // The layout resource for this screen, which must contain every view id looked up in
        // onCreateView.
        return R.layout.fragment_in_app_purchase_restoration_layout;
    }

    @Override
    public void userHasClickedOnToolbar() {

    }
}
