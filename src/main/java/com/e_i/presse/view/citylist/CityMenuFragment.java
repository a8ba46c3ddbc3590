/*
 * Screen that lists cities in a paged RecyclerView with a search field. onCreateView builds the
 * views and the adapter, then onActivityCreated gets the view model and feeds each emitted list
 * into the adapter. Typing sends a normalized query to the view model, whose merged LiveData then
 * replaces the list. A row click maps the adapter position back to a City in the view model's
 * current list and hands it to the listener, and onDestroyView detaches listeners and drops view
 * references.
 */
package com.e_i.presse.view.citylist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.extensions.StringExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class CityMenuFragment extends FragmentBase<CityMenuFragment.Listener> implements
        CityMenuAdapterListener, CustomToolbar.Listener, View.OnFocusChangeListener, TextWatcher {

    private CityMenuFragmentViewModel viewModel;
    private RecyclerView recyclerView;
    private CustomToolbar customToolbar;
    private TextInputEditText editText;
    private CityMenuAdapter adapter;
    private CustomTextView loadingTextView;

    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnCity(City city);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_city_menu_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory supplies the repository from the application, and scoping to this fragment
        // keeps the same view model across configuration changes.
        CityMenuFragmentViewModel.Factory factory = new CityMenuFragmentViewModel.Factory(
                BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory)
                .get(CityMenuFragmentViewModel.class);

        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        if (getViewLifecycleOwner() != null) {
            viewModel.getCitiesList().observe(getViewLifecycleOwner(), new Observer<ResourceBase<PagedList<City>>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<PagedList<City>> pagedListResource) {

                    // The adapter can be null after onDestroyView. Any non-null resource hides the
                    // loading text and submits its data, which may itself be null.
                    if (pagedListResource != null && adapter != null) {
                        loadingTextView.setVisibility(View.GONE);
                        adapter.submitList(pagedListResource.getData());
                    }
                }
            });
        }
        AnalyticsHelper.tagCitiesScreen();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The fragment passes itself as the adapter listener, and the adapter holds it only
            // weakly.
            adapter = new CityMenuAdapter(this);
            loadingTextView = view.findViewById(R.id.loading_textview);
            recyclerView = view.findViewById(R.id.city_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            editText = view.findViewById(R.id.search_edittext);
            customToolbar = view.findViewById(R.id.search_custom_toolbar);
            customToolbar.setLabelText(getResources().getString(R.string.menu_label_towns_item));
            customToolbar.setListener(this);
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed while editText and customToolbar are still set, before those
        // fields are cleared.
        editText.removeTextChangedListener(this);
        editText.setOnFocusChangeListener(null);
        customToolbar.setListener(null);
        customToolbar = null;
        adapter = null;
        editText = null;
        recyclerView = null;
        loadingTextView = null;
        super.onDestroyView();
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
    public void userHasClickedOnElement(int position) {
        if (listener != null) {
            List<City> cityList = null;
            // The city is looked up in the view model's latest list rather than in the adapter,
            // using the same index.
            if (viewModel != null && viewModel.getCitiesList().getValue() != null) {
                cityList = viewModel.getCitiesList().getValue().getData();
            }

            if (cityList != null && cityList.size() > 0) {
                // Out-of-range positions are ignored, such as NO_POSITION (-1) after a row has
                // been removed.
                if (position >= 0 && position < cityList.size()) {
                    listener.userHasClickedOnCity(cityList.get(position));
                }
            }
            // The keyboard is hidden even when no city matched the position.
            ViewUtils.INSTANCE.hideKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (loadingTextView != null) {
            // The loading text shows while the search field has focus and hides when it loses
            // focus. Any list emission also hides it.
            loadingTextView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (viewModel != null) {
            // Each keystroke starts a new repository search. The view model drops the previous
            // search source, so only the latest query's results arrive.
            viewModel.getCitiesForSearch(StringExtensionKt._normalize(charSequence.toString()),
                    isUserAuthenticated());
        }
    }
}
