/*
 * Lets the user pick which notifications to receive, either during onboarding or from settings, as
 * chosen by isInSettingsMode. A master switch stands for the primary channel and a list below
 * holds the others, and both are filled from the view model's LiveData. Turning the master switch
 * or a channel on first checks that system notifications are enabled and that OneSignal tracking
 * consent is given; when either is missing it shows a snackbar or a consent dialog and clears the
 * selections. The accept button gathers the chosen models, hands them to OneSignalHelper and tells
 * the listener the step is over.
 */
package com.e_i.presse.view.onboarding.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.utils.NavigationUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class NotificationSelectionFragment extends FragmentBase<NotificationSelectionFragment.Listener> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NotificationSelectionAdapterListener {

    /**
     * Read in onCreateView, so it must be set before the view is created. True shows the back
     * button and hides the front page text, and false does the reverse. When false and the primary
     * channel is not subscribed, the master switch is also preset from the stored tracking
     * consent.
     */
    public boolean isInSettingsMode = true;

    private CustomTextView terminateButton;

    private NotificationSelectionAdapter notificationSelectionAdapter;

    private SwitchCompat primaryNotificationSwitch;

    private ImageView backButton;

    private CustomTextView moreChannelsTextView;

    private NotificationSelectionViewModel viewModel;

    private View loadingView;

    /**
     * The primary channel as last delivered by the view model; its flag is set when the master
     * switch is turned on, but onClick reads the switch itself.
     */
    private NotificationModelSelected primaryNotificationModel;

    /**
     * Clears the flag on every secondary channel and on the primary model. The items are the same
     * objects the list observer handed to the adapter, so the adapter is told to redraw, since no
     * new list was submitted for it to diff.
     */
    private void deselectAll() {

        if(viewModel != null) {
            List<NotificationModelSelected> currentNotificationModels = viewModel.getNotificationModelList().getValue();

            if(currentNotificationModels != null && currentNotificationModels.size() > 0) {
                for(NotificationModelSelected notificationModel : currentNotificationModels) {
                    notificationModel.setSelected(false);
                }
            }

            if(notificationSelectionAdapter != null) {
                notificationSelectionAdapter.notifyDataSetChanged();
            }

            if(primaryNotificationModel != null) {
                primaryNotificationModel.setSelected(false);
            }
        }
    }

    /**
     * Asks the user to accept notification tracking; confirming records OneSignal consent through
     * DidomiHelper. Both callers have already turned the selections off before the dialog shows.
     */
    private void showDialog() {

        if(getView() != null) {

            MessageDialog.newInstance(R.string.common_msg_info, getString(R.string.onboardingnotification_message_deactivated),
                    R.string.common_action_ok, R.string.common_action_cancel, new MessageDialog.Listener() {

                        @Override
                        public void userHasValidatedMessageDialog() {

                            if(viewModel != null) {
                                DidomiHelper.setOneSignalConsent();
                            }
                        }

                        @Override
                        public void userHasDismissedDialog(DialogFragmentBase messageDialog) {

                        }
                    }).show(getChildFragmentManager(), "rgpd");
        }
    }

    /**
     * Tells the user that notifications are disabled at system level; the snackbar action opens
     * the system notification settings.
     */
    private void showSnackBar() {

        if(getView() != null) {
            Snackbar.make(getView(), getString(R.string.onboardingnotification_message_disabled), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.common_action_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NavigationUtils.openSystemNotificationSettings(getContext());
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so its constructor starts loading once and
        // the data outlives a recreated view.
        NotificationSelectionViewModel.Factory factory = new NotificationSelectionViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(NotificationSelectionViewModel.class);

        // Observers are bound to the view lifecycle, so they stop at onDestroyView and a new view
        // receives the latest values again.
        if(getViewLifecycleOwner() != null) {

            viewModel.getNotificationModelList().observe(getViewLifecycleOwner(), new Observer<List<NotificationModelSelected>>() {
                @Override
                public void onChanged(@Nullable List<NotificationModelSelected> notificationModelSelectedList) {
                    if(notificationModelSelectedList != null) {
                        // An empty list is submitted too; in that case only the prompt for more
                        // channels is hidden.
                        notificationSelectionAdapter.submitList(notificationModelSelectedList);
                        loadingView.setVisibility(View.GONE);

                        if(getView() != null) {
                            moreChannelsTextView.setVisibility(notificationModelSelectedList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        }
                    } else {
                        // A null list is treated as a failed load.
                        listener.getNotificationListHasFailed();
                    }
                }
            });

            viewModel.getPrimaryNotificationSubscribed().observe(getViewLifecycleOwner(), new Observer<NotificationModelSelected>() {

                @Override
                public void onChanged(@Nullable NotificationModelSelected notificationModel) {
                    if(notificationModel != null && getView() != null) {
                        if(notificationModel.isSelected()) {
                            primaryNotificationSwitch.setChecked(true);
                        } else {

                            if(!isInSettingsMode) {
                                // In onboarding an unsubscribed primary channel is preset from the
                                // stored OneSignal tracking consent; checking the switch here also
                                // runs onCheckedChanged.
                                primaryNotificationSwitch.setChecked(SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
                            } else {
                                primaryNotificationSwitch.setChecked(false);
                            }
                        }
                        // Stored after setChecked, so the switch callback fired just above sees
                        // the previous value, null on the first delivery, and skips its checks.
                        primaryNotificationModel = notificationModel;
                    }
                }
            });

            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new Observer<ResourceBase>() {

                @Override
                public void onChanged(@Nullable ResourceBase resource) {

                    // Only final states matter: a final success hides the loader, and any other
                    // final state reports failure to the listener.
                    if(resource != null && resource.isFinal()) {
                        if(resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                        } else {
                            listener.getNotificationListHasFailed();
                        }
                    }
                }
            });
        }

        AnalyticsHelper.tagNotificationSettingsScreen();
    }

    /**
     * Handles the master switch, including changes made by code. Turning it off clears every
     * selection. Turning it on, once the primary model is known, is undone when system
     * notifications are disabled (snackbar) or consent is refused (dialog); undoing it calls this
     * method again with false, which clears the list too. Otherwise the primary model is marked
     * selected.
     */
    @Override
    public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {

        if(!isChecked) {
            deselectAll();
        } else if (primaryNotificationModel != null) {

            if(getContext() != null && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                if(primaryNotificationSwitch != null) {
                    primaryNotificationSwitch.setChecked(false);
                }
                showSnackBar();
            } else if (SessionData.getUserAuthorisation() != null && !SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised()) {
                if(primaryNotificationSwitch != null) {
                    primaryNotificationSwitch.setChecked(false);
                }
                showDialog();
            } else {
                if(primaryNotificationModel != null) {
                    primaryNotificationModel.setSelected(true);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {

        if(listener != null) {
            if(v.getId() == R.id.accept_button) {
                List<NotificationModel> notificationModelsSelected = new ArrayList<NotificationModel>();

                // Secondary channels are saved only while the master switch is on; with it off, an
                // empty list is passed on.
                if(primaryNotificationModel != null && primaryNotificationSwitch.isChecked()) {
                    notificationModelsSelected.add(primaryNotificationModel.getNotificationModel());

                    List<NotificationModelSelected> currentNotificationModels = viewModel != null ? viewModel.getNotificationModelList().getValue() : null;

                    // Add the other channels chosen by the user
                    for(int position : notificationSelectionAdapter.getSelectedModels()) {
                        // Adapter positions are read back from the view model's list, the list the
                        // observer submitted to the adapter; the size check skips any position
                        // beyond it.
                        if(currentNotificationModels != null && currentNotificationModels.size() > position) {
                            notificationModelsSelected.add(currentNotificationModels.get(position).getNotificationModel());
                        }
                    }
                }
                OneSignalHelper.handleUserSubscription(notificationModelsSelected);
                // Onboarding is marked as shown before control goes back, whether or not anything
                // was chosen.
                SessionData.setOnBoardingHasBeenDisplayed(true);
                listener.userHasClickedOnTerminate();

            } else if(v.getId() == R.id.back_button) {
                listener.userHasClickedOnBackButton();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // When the base class returns no view, nothing is wired up.
        if(rootView != null) {

            // A new adapter is made for each view because onDestroyView drops the old one; the
            // observers set up in onActivityCreated fill it.
            notificationSelectionAdapter = new NotificationSelectionAdapter(this);

            loadingView = rootView.findViewById(R.id.loading_view);

            terminateButton = rootView.findViewById(R.id.accept_button);
            terminateButton.setOnClickListener(this);

            moreChannelsTextView = rootView.findViewById(R.id.custom_notif_text);

            RecyclerView froggyGameLeaderBoard = (RecyclerView)rootView.findViewById(R.id.notification_list);
            froggyGameLeaderBoard.setLayoutManager(new LinearLayoutManager(getContext()));
            froggyGameLeaderBoard.setAdapter(notificationSelectionAdapter);
            froggyGameLeaderBoard.setNestedScrollingEnabled(false);

            primaryNotificationSwitch = rootView.findViewById(R.id.main_notification_switch);
            // The listener is attached before any observer can set the switch, so changes coming
            // from the view model also pass through onCheckedChanged.
            primaryNotificationSwitch.setOnCheckedChangeListener(this);

            backButton = rootView.findViewById(R.id.back_button);
            backButton.setVisibility(isInSettingsMode ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(this);

            TextView fronPageModifTextView = rootView.findViewById(R.id.front_page_modif_text);
            fronPageModifTextView.setVisibility(isInSettingsMode ? View.INVISIBLE : View.VISIBLE);

        }
        return rootView;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_notification_selection;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public void onDestroyView() {

        // Listeners are removed first so the released views cannot call back into this fragment.
        // The fields are then nulled so the fragment, which outlives its view, does not keep the
        // old hierarchy.
        terminateButton.setOnClickListener(null);
        primaryNotificationSwitch.setOnCheckedChangeListener(null);
        backButton.setOnClickListener(null);

        notificationSelectionAdapter = null;
        backButton = null;
        terminateButton = null;
        primaryNotificationSwitch = null;
        // Reset as well, so the next view takes its primary model from the observer again.
        primaryNotificationModel = null;
        moreChannelsTextView = null;
        loadingView = null;

        super.onDestroyView();
    }

    /**
     * Runs after the adapter has already flipped a row's flag. With system notifications disabled
     * and the master switch off, the whole list is cleared and the snackbar shown; with the master
     * switch on, the toggle stands. Refused consent clears everything and opens the dialog.
     * Otherwise any toggle forces the master switch and primary model on, since onClick saves
     * channels only while the master switch is on.
     */
    @Override
    public void userHasClickedOnItem(int position) {

        if(getContext() != null && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            if(primaryNotificationSwitch != null && !primaryNotificationSwitch.isChecked()) {
                deselectAll();
                showSnackBar();
            }
        } else if (SessionData.getUserAuthorisation() != null && !SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised()) {
            deselectAll();
            showDialog();
        } else {

            if(primaryNotificationSwitch != null) {
                primaryNotificationSwitch.setChecked(true);
            }

            if(primaryNotificationModel != null) {
                primaryNotificationModel.setSelected(true);
            }
        }
    }

    /**
     * Implemented by the host to leave the screen once selections are saved, or when the channel
     * list cannot be loaded.
     */
    public interface Listener extends FragmentBaseListener {

        void userHasClickedOnTerminate();

        void getNotificationListHasFailed();
    }
}
