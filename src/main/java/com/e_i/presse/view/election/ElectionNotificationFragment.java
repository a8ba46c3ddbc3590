/*
 * Lists the towns the user follows for election notifications, with an add button and a delete
 * action on each row. onCreateView wires the views. onActivityCreated gets the view model and
 * observes two streams: the subscription list feeds the adapter, and the election configuration
 * drives the loading view, the toolbar title and the screen analytics, or sends the user back.
 * Adding a town passes through ordered gates: system notifications must be enabled, otherwise a
 * snackbar offers the settings, and tracking consent must not be refused, otherwise a dialog can
 * grant it. Only then is the listener asked to add a town. Row deletions are forwarded to the view
 * model by position.
 */
package com.e_i.presse.view.election;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.utils.NavigationUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ElectionNotificationFragment extends FragmentBase<ElectionNotificationFragment.Listener> implements View.OnClickListener, CustomToolbar.Listener, ElectionSubscriptionAdapter.Listener {

    /***************************************************************************
     * ATTRIBUTES
     *************************************************************************** */

    private RecyclerView townRecyclerView;

    /**
     * Created per view and nulled in onDestroyView. The observers recreated in onActivityCreated
     * feed the new instance.
     */
    private ElectionSubscriptionAdapter electionSubscriptionAdapter;

    private CustomTextView addTownButton;

    /**
     * Outlives the view. It stays null until onActivityCreated, which is why the delete handler
     * checks it.
     */
    private ElectionNotificationFragmentViewModel viewModel;

    /**
     * Visible while the configuration resource is missing or not yet final, and hidden once it is
     * final.
     */
    private LoadingView loadingView;

    private CustomToolbar toolbar;

    /***************************************************************************
     * LIFECYCLE
     *************************************************************************** */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Every lookup is guarded by a non-null root. If the root is null, these fields stay null.
        if (rootView != null) {
            loadingView = rootView.findViewById(R.id.loading_view);
            addTownButton = rootView.findViewById(R.id.add_city_button);
            // The fragment is the click listener only for this button, so onClick does not check
            // which view was clicked.
            addTownButton.setOnClickListener(this);

            toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setLabelText(getString(R.string.settings_label_electionnotification));
            toolbar.setListener(this);

            // The fragment receives the adapter's delete clicks as row positions in
            // userHasClickedOnDeleteCitySelected.
            electionSubscriptionAdapter = new ElectionSubscriptionAdapter(this);

            townRecyclerView = rootView.findViewById(R.id.city_recyclerview);
            townRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            townRecyclerView.setAdapter(electionSubscriptionAdapter);
            // Turns off nested scrolling so the list does not drive nested scroll events with a
            // scrolling parent.
            townRecyclerView.setNestedScrollingEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ElectionNotificationFragmentViewModel.Factory factory = new ElectionNotificationFragmentViewModel.Factory(BaseApplication.getApplication());
        // The provider is scoped to this fragment, so the same view model, with its already loaded
        // LiveData, is returned when the view is recreated.
        viewModel = new ViewModelProvider(this, factory).get(ElectionNotificationFragmentViewModel.class);

        // Observers are bound to the view lifecycle. They are removed when the view is destroyed,
        // so re-registering on the next onActivityCreated does not stack duplicates.
        if (getViewLifecycleOwner() != null) {

            viewModel.getSubscribedTowns().observe(getViewLifecycleOwner(), new Observer<List<ElectionSubscription>>() {
                @Override
                public void onChanged(@Nullable List<ElectionSubscription> electionSubscriptionList) {
                    // Null lists are ignored, so the adapter keeps its previous rows.
                    if (electionSubscriptionList != null) {
                        electionSubscriptionAdapter.submitList(electionSubscriptionList);
                    }
                }
            });

            viewModel.getElectionConfiguration().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ElectionConfiguration>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ElectionConfiguration> electionConfigurationResource) {
                    // A null or non-final resource counts as still loading. Only a final one hides
                    // the loading view and is inspected.
                    if (electionConfigurationResource != null && electionConfigurationResource.isFinal()) {
                        loadingView.setVisibility(View.GONE);
                        // A final resource without data also goes back, for example a success that
                        // wraps a null election configuration.
                        if (electionConfigurationResource.isSuccess() && electionConfigurationResource.getData() != null) {
                            ElectionConfiguration globalConfiguration = electionConfigurationResource.getData();
                            toolbar.setLabelText(globalConfiguration.getSettingsTitle());
                            AnalyticsHelper.tagElectionSettingsScreen((globalConfiguration.getKey()));
                        } else {
                            // We could not get configuration information, we go back
                            listener.userHasClickedOnBackButton();
                        }
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listeners before dropping the references stops the toolbar and button from
        // calling into a fragment whose view is gone.
        addTownButton.setOnClickListener(null);
        toolbar.setListener(null);

        toolbar = null;
        addTownButton = null;
        townRecyclerView = null;
        electionSubscriptionAdapter = null;

        super.onDestroyView();
    }

    /***************************************************************************
     * OnClickListener
     *************************************************************************** */

    @Override
    public void onClick(View view) {
        // The listener is checked here because every path through the authorisation check can end
        // in a listener call.
        if (listener != null) {
            checkRgpdAndNotificationAuthorisation();
        }
    }

    /***************************************************************************
     * Toolbar Listener
     ***************************************************************************/

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnRightButton() {
        // No Right Button implemented !
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_notification_list_layout;
    }


    /***************************************************************************
     * ElectionSubscriptionAdapter.Listener
     *************************************************************************** */

    @Override
    public void userHasClickedOnDeleteCitySelected(int position) {
        if (viewModel != null) {
            // The position is passed as given. The view model bounds-checks it against the
            // repository's list.
            viewModel.removeAndUnsubscribeTown(position);
        }
    }

    /***************************************************************************
     * IMPLEMENTATION
     *************************************************************************** */

    private void checkRgpdAndNotificationAuthorisation() {
        // Notifications are checked first: with them disabled, consent is not asked for at all. A
        // null context skips this gate instead of blocking.
        if (this.getContext() != null && !NotificationManagerCompat.from(this.getContext()).areNotificationsEnabled()) {
            showSnackBar();
            return;
        }

        // A missing authorisation object is treated as no refusal and falls through to adding a
        // town.
        if (SessionData.getUserAuthorisation() != null && !SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised()) {
            showDialog();
            return;
        }

        // Reached only when notifications are not known to be off and tracking consent is not
        // explicitly refused.
        listener.userHasClickedOnAddNewTown();
    }

    private void showDialog() {
        // Nothing is shown once the view is gone. Confirming grants the OneSignal consent and then
        // continues to adding a town, while cancelling does nothing.
        if (getView() != null) {
            MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, getString(R.string.onboardingnotification_message_deactivated), R.string.common_action_ok, R.string.common_action_cancel, new MessageDialog.Listener() {
                @Override
                public void userHasValidatedMessageDialog() {
                    DidomiHelper.setOneSignalConsent();
                    if (listener != null) {
                        listener.userHasClickedOnAddNewTown();
                    }
                }

                @Override
                public void userHasDismissedDialog(DialogFragmentBase dialogFragment) {
                }
            });
            // The dialog is shown in the child fragment manager under the tag "rgpd".
            messageDialog.show(getChildFragmentManager(), "rgpd");
        }
    }

    private void showSnackBar() {
        // The snackbar's action only opens the system notification settings. Nothing resumes the
        // add flow afterwards, so the user has to tap add again.
        if (getView() != null) {
            Snackbar.make(getView(), getString(R.string.onboardingnotification_message_disabled), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.common_action_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NavigationUtils.openSystemNotificationSettings(getContext());
                        }
                    })
                    .show();
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        // A toolbar tap scrolls the list back to the first town, but only while the view exists.
        if (townRecyclerView != null) {
            townRecyclerView.smoothScrollToPosition(0);
        }
    }

    /***************************************************************************
     * Listener
     *************************************************************************** */

    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        /**
         * Called only once the notification and consent gates are passed, either directly or after
         * the consent dialog is confirmed.
         */
        void userHasClickedOnAddNewTown();
    }
}
