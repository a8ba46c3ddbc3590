/*
 * Lists the customer area menu entries and routes clicks on them. The logout entry shows the
 * loading overlay and asks the view model to log out; any other entry goes to the listener.
 * onCreateView binds the toolbar, list, adapter and loading view. onActivityCreated creates the
 * view model with the application and observes the menu list, the initial load state and the
 * logout result. When logout reaches a final state, the overlay is hidden and the listener is
 * asked to go back.
 */
package com.e_i.presse.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;

import java.util.List;

public class CustomerAreaFragment extends LoadingFragmentBase<CustomerAreaFragment.Listener> implements CustomToolbar.Listener, CustomerAreaMenuAdapter.Listener {

    /**
     * Compared with equals against the menu URL, so only this exact relative string triggers
     * logout; an absolute URL with the same path does not.
     */
    private static final String LOGOUT_URL = "/e-services/Logout";

    private CustomToolbar toolbar;

    private RecyclerView recyclerView;

    private LoadingView loadingView;

    private CustomerAreaMenuAdapter adapter;

    private CustomerAreaFragmentViewModel viewModel;

    /**
     * The next three ids name the views that LoadingFragmentBase switches between.
     */
    @Override
    public int getLoadingView() {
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

    /**
     * Retrying from the network error view reloads the menu, once onActivityCreated has created
     * the view model.
     */
    @Override
    public void refreshAfterUserClickOnNetworkError() {
        if(viewModel != null) {
            viewModel.loadMenu();
        }
    }

    @Override
    public void handleAnalyticsTag() {
        AnalyticsHelper.tagCustomerAreaScreen();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CustomerAreaFragmentViewModel.Factory factory = new CustomerAreaFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(CustomerAreaFragmentViewModel.class);

        if(getViewLifecycleOwner() != null) {

            viewModel.getMenuListLiveData().observe(getViewLifecycleOwner(), new Observer<List<CustomerAreaFragmentViewModel.CustomerAreaItem>>() {
                @Override
                public void onChanged(@Nullable List<CustomerAreaFragmentViewModel.CustomerAreaItem> customerAreaMenus) {
                    // Null or empty lists are ignored, so the adapter keeps its previous items.
                    if(customerAreaMenus != null && !customerAreaMenus.isEmpty()) {
                        adapter.submitList(customerAreaMenus);
                    }
                }
            });

            // Load state changes are passed to InitialLoadStateObserver.
            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());

            viewModel.getLogout().observe(getViewLifecycleOwner(), new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resource) {
                    // Intermediate states are ignored; a final resource leaves the screen whether
                    // or not logout succeeded.
                    if(resource != null && resource.isFinal()) {
                        loadingView.setVisibility(View.GONE);
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            recyclerView = view.findViewById(R.id.customer_area_recycler_view);
            toolbar = view.findViewById(R.id.custom_toolbar);

            adapter = new CustomerAreaMenuAdapter(this);
            // With nested scrolling off, the list does not take part in a parent's nested
            // scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            // Looked up by the same id as getLoadingView, so the logout overlay is the base
            // class's loading view.
            loadingView = view.findViewById(getLoadingView());

            toolbar.setLabelText(view.getContext().getString(R.string.menu_label_account));
            toolbar.setListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        toolbar.setListener(null);
        recyclerView = null;
        toolbar = null;
        adapter = null;
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnBackButton() {
        if(listener != null) listener.userHasClickedOnBackButton();
    }

    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasClickedOnMenu(WebMenu menu) {
        String url = menu.getUrl();
        if(!StringUtils.isEmpty(url)) {
            // For example, a menu URL of "/e-services/Logout" logs out, while
            // "/e-services/Profile" goes to the listener.
            if(url.equals(LOGOUT_URL)) {
                loadingView.setVisibility(View.VISIBLE);
                viewModel.logoutUser();
            } else {
                if (listener != null)
                    listener.userHasClickedOnMenu(menu);
            }
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Smoothly scrolls back to the first item.
        if(recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_customer_area_layout;
    }

    public interface Listener extends FragmentBaseListener {

        /**
         * Handler called when the user clicks on a customer area menu.
         * @param menu selected customer area menu.
         */
        void userHasClickedOnMenu(WebMenu menu);
    }
}
