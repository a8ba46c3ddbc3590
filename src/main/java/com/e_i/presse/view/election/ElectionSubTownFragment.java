/*
 * Lists the sub-towns of one election town so the user can pick one. The public electionTown field
 * must be set before onActivityCreated, which passes it to the view-model factory, submits the
 * view model's township list to the adapter once and puts the town name in the toolbar. The
 * election configuration stream supplies an optional description shown above the list. Picking an
 * unselected township hands it to the view model through addAndSubscribeTown and then asks the
 * listener to go back.
 */
package com.e_i.presse.view.election;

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
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

public class ElectionSubTownFragment extends FragmentBase implements ElectionSubTownAdapter.Listener, CustomToolbar.Listener {
    /**
     * Fade in and out for enter, exit, pop-enter and pop-exit; returned by getTransactionOptions.
     */
    private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions.Builder()
            .customAnimations(R.anim.fragment_fade_in_animation, R.anim.fragment_fade_out_animation, R.anim.fragment_fade_in_animation, R.anim.fragment_fade_out_animation)
            .build();

    private CustomToolbar toolbar;
    private ElectionSubTownFragmentViewModel viewModel;
    /**
     * Town whose sub-towns are shown; read only when the view model is first created.
     */
    public ElectionTown electionTown;
    public ElectionConfiguration electionConfiguration;
    private ElectionSubTownAdapter adapter;
    private RecyclerView recyclerView;
    private CustomTextView descriptionTextView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_subtown_search_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            recyclerView = view.findViewById(R.id.recyclerview);
            descriptionTextView = view.findViewById(R.id.description_textview);
            toolbar.setListener(this);

            // The fragment is the adapter's row listener, held weakly by the adapter.
            adapter = new ElectionSubTownAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ElectionSubTownFragmentViewModel.Factory factory = new ElectionSubTownFragmentViewModel.Factory(BaseApplication.getApplication(), electionTown);
        viewModel = new ViewModelProvider(this, factory).get(ElectionSubTownFragmentViewModel.class);

        // The title stays empty when the view model has no town.
        toolbar.setLabelText(viewModel.getElectionTown() != null ? viewModel.getElectionTown().getName() : "");
        // The list is submitted once here and not observed, so it does not update while the screen
        // is open.
        adapter.submitList(viewModel.getTownShipList());
        if (getViewLifecycleOwner() != null) {
            viewModel.getElectionConfigurationLiveData().observe(getViewLifecycleOwner(), new Observer<ElectionConfiguration>() {
                @Override
                public void onChanged(@Nullable ElectionConfiguration electionConfiguration) {
                    // The description is hidden when there is no configuration or its sub-town
                    // text is empty.
                    if (electionConfiguration == null || StringUtils.isEmpty(electionConfiguration.getSubTownDescription())) {
                        descriptionTextView.setVisibility(View.GONE);
                    } else {
                        descriptionTextView.setText(electionConfiguration.getSubTownDescription());
                    }
                }
            });
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasClickedOnToolbar() {

    }

    @Override
    public void userHasClickedOnTownship(ElectionSubTownFragmentViewModel.SubTownItem electionSubTown) {
        if (electionSubTown != null) {
            // Hides the list at once so no other row can be tapped while the screen closes.
            recyclerView.setVisibility(View.INVISIBLE);
            // Passes the chosen sub-town, not the row wrapper, to the view model before leaving.
            viewModel.addAndSubscribeTown(electionSubTown.electionSubTown);

            if (listener != null) {
                // Leaving goes through the same back callback as the toolbar's back button.
                listener.userHasClickedOnBackButton();
            }
        }
    }

    @Override
    public FragNavTransactionOptions getTransactionOptions() {
        return transactionOptions;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
}
