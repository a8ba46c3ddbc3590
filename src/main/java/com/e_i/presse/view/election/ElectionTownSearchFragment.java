/*
 * Search screen for election towns. Typing starts viewModel.searchCity once the input is long
 * enough. The observed search resource then fills the result list or sets a status message in
 * loadingTextView. Tapping a town with exactly one sub-town subscribes to it and goes back; any
 * other town goes to the host listener. Views are built in onCreateView and the view model in
 * onActivityCreated, so the text watcher can run before viewModel exists.
 */
package com.e_i.presse.view.election;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.businessmodel.ElectionTownList;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

public class ElectionTownSearchFragment extends FragmentBase<ElectionTownSearchFragment.Listener> implements ElectionTownSearchAdapter.Listener, View.OnClickListener {

    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnTownWithMultipleTownShip(ElectionTown town);
    }

    private ElectionTownSearchFragmentViewModel viewModel;

    private ElectionTownSearchAdapter adapter;
    private CustomTextView loadingTextView;
    private RecyclerView citySearchRecyclerView;
    private EditText searchEditText;

    /**
     * Set by the caller before the activity is created. It only matters when no view model exists
     * yet for this fragment, because ViewModelProvider uses the factory only in that case.
     */
    public String townName;

    private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions
            .Builder()
            .customAnimations(R.anim.fragment_fade_in_animation, R.anim.fragment_fade_out_animation, R.anim.fragment_fade_in_animation, R.anim.fragment_fade_out_animation)
            .build();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ElectionTownSearchFragmentViewModel.Factory factory = new ElectionTownSearchFragmentViewModel.Factory(BaseApplication.getApplication(), townName);

        viewModel = new ViewModelProvider(this, factory)
                .get(ElectionTownSearchFragmentViewModel.class);

        // Writing the stored name into the field fires the text watcher. viewModel is set by now,
        // so the search starts again for that text.
        if (!StringUtils.isEmpty(viewModel.getTownName())) {
            searchEditText.setText(viewModel.getTownName());
        }

        viewModel.getSearchedCityList().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ElectionTownList>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ElectionTownList> townsResource) {
                // Results are ignored while the field is empty. A response arriving after the user
                // clears the text therefore does not refill the list.
                if(townsResource == null || StringUtils.isEmpty(searchEditText.getText().toString())){
                    return;
                }
                if(townsResource.isFinal()){
                    ElectionTownList townList = townsResource.getData();
                    // Only a successful, non-empty result reaches the adapter; the status text is
                    // hidden but not reset.
                    if(townsResource.isSuccess() && townList != null && !townList.getTowns().isEmpty()){
                        adapter.submitList(viewModel.changeTownListInObjectView(townList));
                        loadingTextView.setVisibility(View.INVISIBLE);
                    }
                    else{

                        // No data or an empty town list shows the no-result text, and a network
                        // error shows the connection text. Any other failure keeps the current
                        // text but still makes it visible.
                        if(townsResource.isNoData() || (townList != null && townList.getTowns().isEmpty())){
                            loadingTextView.setText(getString(R.string.search_label_noresult));
                        }
                        else if(townsResource.isNetworkError()){
                            loadingTextView.setText(getString(R.string.commun_error_connexion));
                        }
                        loadingTextView.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // A non-final resource means the search is still running.
                    loadingTextView.setText(getString(R.string.common_label_loading));
                    loadingTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == null){
            return;
        }

        // Back is only handled when a host listener is attached. The keyboard is hidden before
        // handing control back.
        if(v.getId() == R.id.back_button && listener != null){
            ViewUtils.INSTANCE.hideKeyboard(requireContext(), searchEditText);
            listener.userHasClickedOnBackButton();
        }
        else if(v.getId() == R.id.close_imageview){
            // Clearing the field fires the text watcher with an empty string, which shows the hint
            // and hides the close button.
            searchEditText.setText("");
            searchEditText.getText().clear();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ImageView backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.main)));

        ImageView closeButton = rootView.findViewById(R.id.close_imageview);
        closeButton.setOnClickListener(this);
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.main)));

        searchEditText = rootView.findViewById(R.id.city_edittext);
        citySearchRecyclerView = rootView.findViewById(R.id.city_search_recyclerview);
        loadingTextView = rootView.findViewById(R.id.loading_textview);
        loadingTextView.setText(getString(R.string.setting_label_electionadditionalhint));
        loadingTextView.setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before onActivityCreated, viewModel is null, so even non-empty text takes the
                // hint branch.
                if (!StringUtils.isEmpty(s.toString()) && viewModel != null) {
                    closeButton.setVisibility(View.VISIBLE);
                    // True when every character is a digit.
                    boolean isAlphaNumeric = TextUtils.isDigitsOnly(s.toString());
                    // && binds tighter than ||. All-digit input needs five characters: "7500"
                    // shows the hint and "75001" searches. Any other input needs two: "P" shows
                    // the hint and "Pa" searches.
                    if (isAlphaNumeric && s.length() >= 5 || !isAlphaNumeric && s.length() >= 2) {
                        viewModel.searchCity(s.toString());
                    } else {
                        loadingTextView.setText(getString(R.string.setting_label_electionadditionalhint));
                        loadingTextView.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    loadingTextView.setText(getString(R.string.setting_label_electionadditionalhint));
                    loadingTextView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                }
                // Stores every change, empty text included. This is the value onActivityCreated
                // writes back into the field for a later view of the same view model.
                viewModel.setTownName(s.toString());
            }
        });
        // The keyboard follows focus. The requestFocus call below therefore opens it as soon as
        // the screen is shown.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ViewUtils.INSTANCE.showKeyboard(requireContext(), searchEditText);
                }
                else{
                    ViewUtils.INSTANCE.hideKeyboard(requireActivity(), v);
                }
            }
        });
        searchEditText.requestFocus();

        adapter = new ElectionTownSearchAdapter(this);
        citySearchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        citySearchRecyclerView.setAdapter(adapter);

        // Hides the keyboard while the list is dragged. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        citySearchRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewUtils.INSTANCE.hideKeyboard(v.getContext(), v);
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        searchEditText.addTextChangedListener(null);
        searchEditText.setOnFocusChangeListener(null);
        // Clears the query held by the view model, so the restore step in onActivityCreated has
        // nothing to write back for the next view.
        viewModel.setTownName(null);
        // The view references are dropped so the fragment does not hold on to a destroyed view
        // hierarchy.
        searchEditText = null;
        adapter = null;
        loadingTextView = null;
        citySearchRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnCity(ElectionTown town) {
        if (town == null || viewModel == null) {
            return;
        }

        // Only a town with exactly one sub-town is subscribed directly. Towns with zero or several
        // sub-towns go to the host listener.
        if (town.getSubTownList().size() == 1) {
            citySearchRecyclerView.setVisibility(View.INVISIBLE);
            viewModel.addAndSubscribeTown(town);
            ViewUtils.INSTANCE.hideKeyboard(requireContext(), searchEditText);
            // Clearing the text fires the watcher, which resets the status text to the hint before
            // navigating back.
            if (!StringUtils.isEmpty(searchEditText.getText().toString())) {
                searchEditText.getText().clear();
            }

            if (listener != null) {
                // Subscribing is followed by the same back navigation as the back button.
                listener.userHasClickedOnBackButton();
            }
        } else {
            // The host is expected to open the sub-town picker for this town.
            if (listener != null) {
                listener.userHasClickedOnTownWithMultipleTownShip(town);
            }
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_settings_election_layout;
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
