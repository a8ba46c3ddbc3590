/*
 * Shows the user's downloaded editions as a list grouped under month headers, with an empty-state
 * view and a label giving the number and total size of downloads. onCreateView builds the adapter,
 * layout manager, spacing and buttons; onActivityCreated then gets the view model and observes its
 * two LiveData, which must find those views already set. Edition taps come back from the adapter
 * as positions, which the view model turns into downloaded products. If the files are still in
 * storage the edition is opened, otherwise its record is deleted and an error dialog is shown. The
 * modify and add-newspaper buttons are forwarded to the host through Listener.
 */
package com.e_i.presse.view.kiosk.library;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.evdarix.EvdarixHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.ScrollToTopInterface;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.kiosk.KioskRecyclerViewLayoutManager;
import com.e_i.presse.view.kiosk.KioskUtils;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;

import java.util.List;

/**
 * Acts as the adapter's click listener, as a scroll-to-top target and as the click handler for the
 * add-newspaper button.
 */
public class LibraryFragment extends FragmentBase<LibraryFragment.Listener> implements LibraryRecyclerViewAdapter.LibraryRecyclerViewAdapterListener,
        ScrollToTopInterface, View.OnClickListener {
    private RecyclerView recyclerView;
    private LibraryRecyclerViewAdapter adapter;
    private CustomTextView modifyButton, addNewsPaperButton;
    private View noElementsToDisplayView;
    private CustomTextView numberOfItemTextView;

    private LibraryFragmentViewModel viewModel;

    /**
     * Null or empty data empties the adapter and shows the empty-state group; the null checks let
     * this run without error when the views are not set.
     */
    private void setUpLibrary(List<ElementBase> data) {
        if (adapter != null)
            adapter.setElements(data);
        if (data != null && data.size() > 0) {
            if (noElementsToDisplayView != null)
                noElementsToDisplayView.setVisibility(View.GONE);
        } else if (noElementsToDisplayView != null) {
            noElementsToDisplayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory takes the repository and executors from the application, because the view
        // model's constructor is private.
        LibraryFragmentViewModel.Factory factory = new LibraryFragmentViewModel.Factory(BaseApplication.getApplication());

        // Scoped to this fragment, so the same view model and its data are returned when the
        // fragment's view is recreated.
        viewModel = new ViewModelProvider(this, factory).get(LibraryFragmentViewModel.class);

        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed, at the same time as the views they write to.
        if (getViewLifecycleOwner() != null) {
            viewModel.getDownloadedProducts().observe(getViewLifecycleOwner(), new Observer<List<ElementBase>>() {
                @Override
                public void onChanged(@Nullable List<ElementBase> downloadedProductBases) {
                    setUpLibrary(downloadedProductBases);
                }
            });

            viewModel.getSizeOfDownloadEditions().observe(getViewLifecycleOwner(), new Observer<LibraryFragmentViewModel.EditionNumberAndSize>() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void onChanged(@Nullable LibraryFragmentViewModel.EditionNumberAndSize numberAndSize) {

                    // A null summary is ignored and keeps the previous label text.
                    if (numberAndSize != null) {
                        // Any count other than one uses the plural string with count and size, so
                        // 0 editions also reads as plural; exactly 1 uses the singular string,
                        // which receives only the size.
                        if (numberAndSize.number != 1) {
                            numberOfItemTextView.setText(String.format(getString(R.string.library_label_contents), numberAndSize.number, numberAndSize.size));
                        } else {
                            numberOfItemTextView.setText(String.format(getString(R.string.library_label_content), numberAndSize.size));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add-newspaper view is handled here; the modify button has its own anonymous
        // listener.
        if (view.getId() == R.id.add_newspaper_textview) {
            if (listener != null) {
                listener.userHasClickedOnAddNewsPaper();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class supplies the view; if it returns null, every view field and the adapter
        // stay null and the null checks elsewhere skip their work.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The adapter reports edition taps back to this fragment as positions.
            adapter = new LibraryRecyclerViewAdapter(this);
            recyclerView = view.findViewById(R.id.edition_list_recyclerview);
            recyclerView.setAdapter(adapter);

            // The span count is worked out from the context and the recycler, and the adapter is
            // passed as the layout manager's listener; it answers per position whether a row takes
            // the full span.
            KioskRecyclerViewLayoutManager kioskRecyclerViewLayoutManager = new KioskRecyclerViewLayoutManager(
                    getContext(),
                    KioskUtils.calculateLayoutManagerSpan(view.getContext(), recyclerView),
                    adapter);

            recyclerView.setLayoutManager(kioskRecyclerViewLayoutManager);
            noElementsToDisplayView = view.findViewById(R.id.no_elements_to_display_group);
            modifyButton = view.findViewById(R.id.modify_button);
            numberOfItemTextView = view.findViewById(R.id.number_of_item_textview);
            addNewsPaperButton = view.findViewById(R.id.add_newspaper_textview);

            // With nested scrolling off, the list does not dispatch nested scroll events to a
            // scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each item gets 10dp above and below and 8dp left and right, converted to
                    // pixels on every call, so neighbouring items end up 20dp apart vertically and
                    // 16dp apart horizontally.
                    outRect.top = IntegerExtensionKt._toPixelFromDp(10, view.getContext());
                    outRect.left = IntegerExtensionKt._toPixelFromDp(8, view.getContext());
                    outRect.bottom = IntegerExtensionKt._toPixelFromDp(10, view.getContext());
                    outRect.right = IntegerExtensionKt._toPixelFromDp(8, view.getContext());
                }
            });

            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.userHasClickedOnModifyLibrary();
                }
            });

            addNewsPaperButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Every view reference and the adapter are dropped so the fragment holds nothing from the
        // old view; onCreateView assigns them again for the next view.
        modifyButton.setOnClickListener(null);
        modifyButton = null;
        numberOfItemTextView = null;
        noElementsToDisplayView = null;
        adapter = null;
        recyclerView = null;
        addNewsPaperButton = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets this fragment as the add-newspaper click handler again each time the fragment
        // resumes, but only while a view exists.
        if (addNewsPaperButton != null) {
            addNewsPaperButton.setOnClickListener(this);
        }
    }

    @Override
    public void scrollFragmentToTop() {
        // Without a view there is nothing to scroll, so the call does nothing.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The library screen is tagged for analytics only when the fragment becomes visible, not
        // when it is hidden.
        if (isVisibleToUser)
            AnalyticsHelper.tagLibraryScreen();
    }

    @Override
    public void userHasClickedOnEdition(int position) {
        // Returns null for header rows, out-of-range positions and rows with no matching product,
        // and then nothing happens.
        DownloadedProductBase edition = viewModel != null ? viewModel.getEditionFromPosition(position) : null;

        if (edition != null) {
            // Whether the files are still in storage decides between opening the edition and
            // purging its record.
            if (KioskUtils.isDownloadedProductInStorage(edition)) {
                // Evdarix products open in their reader, and the host activity is cast to
                // MainActivity, so any other host throws ClassCastException; other formats go to
                // the host listener.
                if (edition instanceof DownloadedEvdarixProduct) {
                    AnalyticsHelper.tagEvdarixFormatScreen(edition);

                    EvdarixHelper.openReader(getActivity(), (DownloadedEvdarixProduct) edition, (MainActivity) getActivity());
                } else {
                    listener.userHasClickedOnEdition(edition);
                }
                // The open-from-library event is tagged only when the product has edition data
                // that can supply its label.
                if (edition.getEdition() != null) {
                    AnalyticsHelper.Kiosk.tagOpenFromLibrary(edition.getEdition().getLabel(), edition.getPublicationDate());
                }
            } else {
                // The edition's files are missing, so its record is deleted through the repository
                // and the user is told in a dialog whose callbacks do nothing.
                viewModel.removeEditionFromStorage(edition);

                MessageDialog dialog = MessageDialog.newInstance(R.string.common_label_error, getString(R.string.kiosk_message_editionmissing),
                        R.string.common_action_ok, new MessageDialog.Listener() {
                            @Override
                            public void userHasValidatedMessageDialog() {

                            }

                            @Override
                            public void userHasDismissedDialog(DialogFragmentBase dialogFragment) {

                            }
                        });

                // The dialog is shown in the child fragment manager under the tag "edition_error".
                dialog.show(getChildFragmentManager(), "edition_error");
            }
        }
    }

    @Override
    public int getFragmentLayout() {
        // Layout that the base class inflates; it must contain every id looked up in onCreateView.
        return R.layout.library_edition_list_layout;
    }

    /**
     * Callbacks the host implements for the modify and add-newspaper buttons and for opening a
     * non-Evdarix edition.
     */
    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnModifyLibrary();

        void userHasClickedOnAddNewsPaper();

        void userHasClickedOnEdition(DownloadedProductBase edition);
    }
}
