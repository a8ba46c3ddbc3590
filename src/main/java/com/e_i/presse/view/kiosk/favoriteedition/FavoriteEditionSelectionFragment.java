/*
 * Lists editions grouped under headers and lets the user pick a favorite one. The caller sets
 * fromMenu and editionCode before the screen is shown; onCreateView builds the list and toolbar,
 * then onActivityCreated gets the view model, whose list feeds the adapter and whose load-state
 * events drive the loading, empty and network-error views named by the layout getters. A tap on an
 * edition row stores that edition through the view model and then leaves the screen through the
 * inherited listener's back action.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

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
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteEditionElement;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteElement;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

import java.util.List;

public class FavoriteEditionSelectionFragment extends LoadingFragmentBase implements FavoriteEditionAdapter.Listener, CustomToolbar.Listener {

    /**
     * Fade animations used when the screen is not opened from the menu; built once and shared by
     * every instance.
     */
    private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions.Builder()
            .customAnimations(R.anim.fragment_fade_in_animation,
                    R.anim.fragment_fade_out_animation,
                    R.anim.fragment_fade_in_animation,
                    R.anim.fragment_fade_out_animation).build();

    private FavoriteEditionAdapter adapter;
    private RecyclerView recyclerView;
    private CustomToolbar toolbar;
    /**
     * Set by the caller; true shows the toolbar and keeps the base class's transaction options.
     */
    public boolean fromMenu;
    /**
     * Set by the caller; when not empty, that edition is shown as selected instead of the stored
     * favorite.
     */
    public String editionCode;

    private FavoriteEditionSelectionFragmentViewModel viewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // editionCode is read here, so it must be set before this runs; the provider keeps one
        // view model per fragment across configuration changes, and the factory is used only when
        // none exists yet.
        FavoriteEditionSelectionFragmentViewModel.Factory factory = new FavoriteEditionSelectionFragmentViewModel.Factory(BaseApplication.getApplication(), editionCode);
        viewModel = new ViewModelProvider(this, factory).get(FavoriteEditionSelectionFragmentViewModel.class);
        if (getViewLifecycleOwner() != null) {
            viewModel.getFavoriteLiveData().observe(getViewLifecycleOwner(), new Observer<List<FavoriteElement>>() {
                @Override
                public void onChanged(@Nullable List<FavoriteElement> favoriteUniverses) {
                    // The adapter was created in onCreateView, which runs before
                    // onActivityCreated; a null list clears the rows.
                    adapter.submitList(favoriteUniverses);
                }
            });
            viewModel.getInitialLoadStateLiveData().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns no view, all the setup below is skipped.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            recyclerView = view.findViewById(R.id.favorite_edition_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
            this.adapter = new FavoriteEditionAdapter(this);
            recyclerView.setAdapter(adapter);
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setVisibility(fromMenu ? View.VISIBLE : View.GONE);
            toolbar.setLabelText(getString(R.string.setting_label_kiosktitle));
            toolbar.setListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the toolbar's reference to this fragment and drops the view references, so
        // nothing here holds on to the destroyed view hierarchy.
        toolbar.setListener(null);
        adapter = null;
        recyclerView = null;
        toolbar = null;
        super.onDestroyView();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_favorite_edition_selection_layout;
    }
    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }
    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }
    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public void refreshAfterUserClickOnNetworkError() {
        // Starts a fresh repository request through handleList.
        if (viewModel != null)
         viewModel.handleList();
    }

    @Override
    public FragNavTransactionOptions getTransactionOptions() {
        return fromMenu ? super.getTransactionOptions() : transactionOptions;
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) listener.userHasClickedOnBackButton();
    }

    @Override
    public void userHasClickedOnEdition(final int position) {
        // The position comes from the adapter at click time, so it is checked against the view
        // model's current list before use; a stale or -1 position is ignored.
        if (viewModel != null && viewModel.getFavoriteLiveData().getValue() != null) {
            List<FavoriteElement> elements = viewModel.getFavoriteLiveData().getValue();
            if (!elements.isEmpty() && position >= 0 && position < elements.size()) {
                FavoriteElement element = elements.get(position);
                if (element instanceof FavoriteEditionElement && listener != null) {
                    Edition edition = ((FavoriteEditionElement) element).getEdition();
                    // The choice is saved before navigating back; only edition rows react, and
                    // headers and separators do nothing.
                    viewModel.storeFavoriteEdition(edition);
                    listener.userHasClickedOnBackButton();
                }
            }
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Tapping the toolbar scrolls back to the first row.
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void userHasClickedOnRightButton() {
        // Nothing todo
    }

    @Override
    public void handleAnalyticsTag() {
        AnalyticsHelper.tagFavoriteEditionSelectionScreenView();
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
}
