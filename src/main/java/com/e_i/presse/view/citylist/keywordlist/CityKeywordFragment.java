/*
 * Lists a city's keywords and reports the tapped Keyword to the hosting listener. The caller sets
 * the public city field before onActivityCreated. That city is passed through a factory into the
 * ViewModel, whose list is observed and submitted to the adapter built in onCreateView. An empty
 * or null list makes the fragment ask to go back. A tap's adapter position is mapped back into the
 * ViewModel's current list. The toolbar's back tap is forwarded and a tap on the toolbar itself
 * scrolls to the top. View references are dropped in onDestroyView.
 */
package com.e_i.presse.view.citylist.keywordlist;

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

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;

import java.util.List;

public class CityKeywordFragment extends FragmentBase<CityKeywordFragment.Listener> implements CityKeywordAdapterListener, CustomToolbar.Listener {
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnKeyword(Keyword keyword);
    }

    /**
     * Must be set before onActivityCreated. ViewModelProvider returns the existing ViewModel for
     * this fragment when there is one, so this value only matters when the ViewModel is first
     * created.
     */
    public City city;
    private RecyclerView recyclerView;
    private CityKeywordAdapter adapter;
    private CustomToolbar customToolbar;
    private CityKeywordViewModel viewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CityKeywordViewModel.Factory factory =
                new CityKeywordViewModel.Factory(city);
        viewModel = new ViewModelProvider(this, factory).get(
                CityKeywordViewModel.class);

        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed. This stops it from touching the adapter after onDestroyView has nulled it.
        if (getViewLifecycleOwner() != null) {
            viewModel.getKeywordList().observe(getViewLifecycleOwner(), new Observer<List<KeywordWithSection>>() {
                @Override
                public void onChanged(@Nullable List<KeywordWithSection> keywordWithSections) {
                    // The ViewModel publishes an empty list when the city is null or has no
                    // keywords, so either case leads back instead of showing an empty screen.
                    if (keywordWithSections != null && keywordWithSections.size() > 0)
                        adapter.submitList(keywordWithSections);
                    else {
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }

        // The label comes from the ViewModel's city rather than the field. It relies on
        // onCreateView having set customToolbar, which runs earlier in the fragment lifecycle.
        customToolbar.setLabelText(viewModel.getCity().name);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The fragment is its own adapter listener; the adapter holds it only weakly.
            adapter = new CityKeywordAdapter(this);

            recyclerView = view.findViewById(R.id.keyword_list);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            customToolbar = view.findViewById(R.id.keyword_list_toolbar);
            customToolbar.setListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed view hierarchy be collected while the
        // fragment itself may live on.
        adapter = null;
        customToolbar = null;
        recyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void userHasClickOnElement(int position) {
        if (listener != null) {
            // The ViewModel's current value is the same list that was submitted to the adapter, so
            // adapter positions index it directly.
            List<KeywordWithSection> keywordList = null;

            if (viewModel != null) {
                keywordList = viewModel.getKeywordList().getValue();
            }
            // The range check rejects -1 from getAdapterPosition and positions past the end. For
            // example, with 3 entries, positions 0 to 2 pass and 3 or -1 are ignored.
            if (keywordList != null && keywordList.size() > 0 && position >= 0 && position < keywordList.size()) {
                listener.userHasClickedOnKeyword(keywordList.get(position).getKeyword());
            }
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
        // Null when the view has been destroyed.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_city_keyword_layout;
    }
}
