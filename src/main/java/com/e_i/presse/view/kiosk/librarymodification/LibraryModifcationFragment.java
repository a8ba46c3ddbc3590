/*
 * Shows the downloaded editions in a grid grouped under month headers, lets the user toggle single
 * editions or whole months, and deletes the selection after a confirmation dialog. The fragment
 * owns a view model scoped to itself. Adapter callbacks change the view model's selection, and the
 * view model then posts a rebuilt list and a new count and size, which the two observers apply to
 * the adapter and the header texts. Views are looked up in onCreateView, and onActivityCreated
 * runs after it, so the adapter and text views exist before the observers fire.
 */
package com.e_i.presse.view.kiosk.librarymodification;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.kiosk.KioskRecyclerViewLayoutManager;
import com.e_i.presse.view.kiosk.KioskUtils;
import com.e_i.presse.view.kiosk.library.LibraryFragmentViewModel;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.HeaderElement;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

import java.util.List;

public class LibraryModifcationFragment extends FragmentBase<LibraryModifcationFragment.Listener> implements LibraryModificationRecyclerViewAdapter.LibraryModificationRecyclerViewAdapterListener {

    /**
     * Built once and shared by every instance; the same fade-in and fade-out pair is given for
     * both the forward and the pop transitions.
     */
    private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions.Builder().
            customAnimations(
                    R.anim.fragment_fade_in_animation,
                    R.anim.fragment_fade_out_animation,
                    R.anim.fragment_fade_in_animation,
                    R.anim.fragment_fade_out_animation).
            build();

    private LibraryModificationFragmentViewModel viewModel;
    private LibraryModificationRecyclerViewAdapter adapter;

    private RecyclerView editionRecyclerView;
    private ImageView cancelImageview;
    private CustomTextView deletetextView;
    private CustomTextView numberOfItemsTextView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LibraryModificationFragmentViewModel.Factory factory = new LibraryModificationFragmentViewModel.Factory(BaseApplication.getApplication());
        // Scoped to this fragment, so the selection survives a configuration change; the factory
        // supplies the repository and helpers from the application.
        viewModel = new ViewModelProvider(this, factory).get(LibraryModificationFragmentViewModel.class);

        if(getViewLifecycleOwner() != null) {
            // Bound to the view lifecycle, so the observer stops at onDestroyView before the view
            // fields below are set to null.
            viewModel.getDownloadedProducts().observe(getViewLifecycleOwner(), new Observer<List<ElementBase>>() {
                @Override
                public void onChanged(@Nullable List<ElementBase> elementBaseList) {

                    // A null or empty list means there is nothing left to manage, for example
                    // after the last editions were deleted, so the screen leaves through the back
                    // callback instead of showing an empty grid.
                    if (elementBaseList != null && !elementBaseList.isEmpty()) {

                        adapter.submitList(elementBaseList);
                    } else {

                        if (listener != null) {

                            listener.userHasClickedOnBackButton();
                        }
                    }
                }
            });



             // Drives the delete button and the summary line from the selection count and total
             // byte size that the view model publishes.
             viewModel.getSizeOfDownloadEditionsLiveData().observe(getViewLifecycleOwner(), new Observer<LibraryFragmentViewModel.EditionNumberAndSize>() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void onChanged(@Nullable LibraryFragmentViewModel.EditionNumberAndSize editionNumberAndSize) {
                    // The view model posts null right after a delete, and a count of 0 when
                    // nothing is selected; both cases hide the delete button.
                    if (editionNumberAndSize != null && editionNumberAndSize.number > 0) {

                        deletetextView.setText(getString(R.string.common_action_delete));
                        deletetextView.setVisibility(View.VISIBLE);

                        // The plural text takes the count and the size, and the singular text
                        // takes only the size. For example, 3 selected uses the plural format with
                        // 3 and the summed size, while 1 selected uses the singular format.
                        if (editionNumberAndSize.number > 1) {
                            numberOfItemsTextView.setText(String.format(getString(R.string.library_label_selectedproducts), editionNumberAndSize.number, editionNumberAndSize.size));
                        } else {
                            numberOfItemsTextView.setText(String.format(getString(R.string.library_label_selectedproduct), editionNumberAndSize.size));
                        }
                    } else {

                        deletetextView.setVisibility(View.GONE);
                        numberOfItemsTextView.setText(getString(R.string.library_label_selectproducts));
                    }

                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class returns the inflated layout given by getFragmentLayout; everything below
        // is skipped if it is null.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null){
            numberOfItemsTextView = v.findViewById(R.id.number_of_item_textview);
            cancelImageview = v.findViewById(R.id.close_imageview);
            deletetextView = v.findViewById(R.id.modify_button);
            editionRecyclerView = v.findViewById(R.id.edition_list_recyclerview);
            // The delete button stays hidden until the first selection count above zero arrives.
            deletetextView.setVisibility(View.GONE);

            adapter = new LibraryModificationRecyclerViewAdapter(this);
            // The span count is computed from the context and the recycler view, and the adapter
            // is passed to the layout manager as well.
            editionRecyclerView.setLayoutManager(new KioskRecyclerViewLayoutManager(v.getContext(), KioskUtils.calculateLayoutManagerSpan(v.getContext(), editionRecyclerView), adapter));

            editionRecyclerView.setAdapter(adapter);
            ((DefaultItemAnimator)editionRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Every item gets 10dp above and below and 8dp on each side, so neighbouring items end
            // up 20dp apart vertically and 16dp apart horizontally.
            editionRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


                    outRect.top = IntegerExtensionKt._toPixelFromDp(10, view.getContext());
                    outRect.left = IntegerExtensionKt._toPixelFromDp(8, view.getContext());
                    outRect.bottom = IntegerExtensionKt._toPixelFromDp(10, view.getContext());
                    outRect.right = IntegerExtensionKt._toPixelFromDp(8, view.getContext());
                }
            });


            cancelImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listener != null){
                        listener.userHasClickedOnClose();
                    }
                }
            });

            // The click only opens the confirmation dialog; the deletion itself happens in the
            // dialog's validate callback.
            deletetextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listener != null){
                        showDialog();
                    }
                }
            });
            // This is the initial prompt shown before the view model has posted any count.
            numberOfItemsTextView.setText(getString(R.string.library_label_selectproducts));

        }


        return v;
    }
    /**
     * Shows the dialog only while a count above zero is posted. The value is null before the first
     * rebuild and again after a delete, so a late click does nothing.
     */
    private void showDialog(){

        if(getView() != null && viewModel != null && viewModel.getSizeOfDownloadEditionsLiveData() != null && viewModel.getSizeOfDownloadEditionsLiveData().getValue() != null && viewModel.getSizeOfDownloadEditionsLiveData().getValue().number > 0){

            final int numberOfSelected = viewModel.getSizeOfDownloadEditionsLiveData().getValue().number;
                        // The message uses the plural format with the count when more than one
                        // edition is selected, and the fixed singular text otherwise.
                        MessageDialog.newInstance(0,
                                numberOfSelected > 1 ? String.format(getString(R.string.library_label_deletions), numberOfSelected) : getString(R.string.library_label_deletion),
                                R.string.common_action_delete, R.string.common_action_cancel, new MessageDialog.Listener() {
                                    @Override
                                    public void userHasDismissedDialog(DialogFragmentBase dialog) {

                                    }

                                    @Override
                                    public void userHasValidatedMessageDialog() {
                                        viewModel.deleteProduct();
                                    }
                                })
                                .show(getChildFragmentManager(), "delete_edition_confirmation");

        }

    }

    /**
     * The fragment can outlive its view, so the click listeners and view references are released
     * here before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {

        cancelImageview.setOnClickListener(null);
        deletetextView.setOnClickListener(null);
        adapter = null;
        editionRecyclerView = null;
        cancelImageview = null;
        deletetextView = null;
        numberOfItemsTextView= null;
        super.onDestroyView();


    }

    /**
     * The position indexes the same flat list that was submitted to the adapter. It is checked
     * against the list the view model currently holds before the selection is toggled.
     */
    @Override
    public void userHasClickedOnEdition(int pos) {

        if(viewModel != null && viewModel.getDownloadedProducts() != null){

            List<ElementBase> downloadedEditionElementList = viewModel.getDownloadedProducts().getValue();
            if(downloadedEditionElementList != null && pos >= 0 && pos < downloadedEditionElementList.size()){
                EditionElement editionElement = (EditionElement)downloadedEditionElementList.get(pos);
                if(editionElement != null){
                    // The view model toggles the edition's membership in the selection and posts a
                    // rebuilt list and count, which the observers above apply.
                    viewModel.addSelectedEdition(editionElement);
                }
            }

        }
    }

    /**
     * A header click selects or deselects every downloaded edition whose publication date falls in
     * the header's month.
     */
    @Override
    public void userHasClickedOnHeader(ElementBase element, boolean shouldSelect) {

        if(element != null && element instanceof HeaderElement){
            viewModel.selectEditionfromMonth(((HeaderElement) element).date, shouldSelect);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_library_modification_layout;
    }

    @Override
    public FragNavTransactionOptions getTransactionOptions() {
        return transactionOptions;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }


    /**
     * Callbacks to the hosting screen. Close is declared here, while the back callback used when
     * the list empties comes from the inherited FragmentBaseListener.
     */
    public interface Listener extends FragmentBaseListener {

        void userHasClickedOnClose();

    }
}
