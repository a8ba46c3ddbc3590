/*
 * Shows a content list under a custom toolbar whose right button adds or removes a keyword block
 * for the current menu in the view model's selected screen layout. The view model is built from
 * the public menu and withFolder fields, so they must be set before createViewModel runs; after
 * that, getMenu reads the menu back from the view model. onCreateView binds the toolbar and the
 * star explanation label, onActivityCreated fills the title and watches the selected layout to
 * refresh the icon, and onDestroyView releases both views. Toolbar clicks go back through the
 * listener, scroll the list to the top, or toggle the keyword block and push the changed layout
 * back to the view model.
 */
package com.e_i.presse.view.contentlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.utils.MenuUtils;
import com.ei.EIApplication;

import java.util.ArrayList;
import java.util.List;

public class ContentListWithToolbarFragment
        extends ContentListFragmentBase<ContentListWithToolbarFragmentViewModel>
        implements CustomToolbar.Listener {

    /**
     * Passed to the view model factory with menu and read only there, so changing it after the
     * view model exists has no effect on this screen.
     */
    public boolean withFolder = true;
    /**
     * Initial menu for the factory; once the view model exists, getMenu reads the view model's
     * menu, not this field.
     */
    public MenuBase menu;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private CustomToolbar toolbar;
    private CustomTextView starExplanationTextView;

    /**
     * Chooses the full icon when the layout already holds this menu's keyword block, the empty
     * icon otherwise. It acts only for MenuListContent menus, which shouldFullIconBeDisplayed
     * requires because it casts the menu to that type.
     */
    private void changeIcon(ScreenLayout screenLayout) {
        if (getContext() == null || viewModel == null) {
            return;
        }
        if (getMenu() instanceof MenuListContent) {
            toolbar.setToolbarRightButtonImageWithoutDescription(
                    shouldFullIconBeDisplayed(screenLayout) ?
                            ResourcesCompat.getDrawable(getResources(), R.drawable.ic_read_later_full_button, getContext().getTheme()) :
                            ResourcesCompat.getDrawable(getResources(), R.drawable.ic_read_later_button, getContext().getTheme())
            );
        }
    }

    /**
     * Returns true as soon as any KeywordBlockLayout's relative URL equals the menu keyword; a
     * null layout gives false. For example, blocks [keyword "x"] with menu keyword "x" give true.
     * Callers must make sure getMenu() is a MenuListContent, or the cast fails.
     */
    private boolean shouldFullIconBeDisplayed(@Nullable ScreenLayout screenLayout) {
        if (screenLayout == null) {
            return false;
        }
        for (BlockLayoutBase block : screenLayout.getBlocks()) {
            if (block instanceof KeywordBlockLayout &&
                    ((KeywordBlockLayout) block).getRelativeUrl().equals(((MenuListContent) getMenu()).getKeyword())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void userHasClickedOnLink(String url) {

    }

    @Override
    public void tagContentOpening(ContentLight content) {

    }

    /**
     * Sends the user back when no menu is available.
     */
    @Override
    public void checkIfUserShouldBeSentBack() {
        // getMenu returns null both when the view model is missing and when it holds no menu, so
        // either case triggers the back navigation.
        if (getMenu() == null) {
            listener.userHasClickedOnBackButton();
        }
    }

    //--------------------------------------------------------------------------
    // --- Activity life cycle
    //--------------------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (viewModel != null) {

            if (getViewLifecycleOwner() != null) {
                // The observer is tied to the view lifecycle, so it stops after onDestroyView
                // nulls the toolbar; the getView check skips deliveries that arrive while no view
                // exists.
                viewModel.getSelectedContentBlock().observe(getViewLifecycleOwner(), new Observer<ScreenLayout>() {

                    @Override
                    public void onChanged(@Nullable ScreenLayout screenLayout) {
                        if (getView() != null) {
                            changeIcon(screenLayout);
                        }
                    }
                });
            }
            toolbar.setLabelText(getTitle());
            // Without a title yet, update the list title once available
            if (StringUtils.isEmpty(getTitle())) {
                // While the title is empty, the button and explanation stay hidden; the title
                // observer below only updates the label text and leaves their visibility as set
                // here.
                toolbar.setToolbarRightButtonVisibility(View.INVISIBLE);
                starExplanationTextView.setVisibility(View.GONE);
                viewModel.getListTitleLiveData().observe(getViewLifecycleOwner(), title -> {
                    if (!StringUtils.isEmpty(title)) {
                        toolbar.setLabelText(title);
                    }
                });
            } else {
                // With a title, the button shows only when the My News screen is active, and the
                // explanation only on first launch with that screen active.
                toolbar.setToolbarRightButtonVisibility(ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE : View.INVISIBLE);
                starExplanationTextView.setVisibility(SessionData.isFirstLaunch() && ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE : View.GONE);

                // The help text receives the title uppercased with the application locale.
                starExplanationTextView.setText(String.format(
                        getString(R.string.content_list_message_preferredtag_help),
                        getTitle().toUpperCase(EIApplication.getLocale()))
                );
            }

            // Applies the icon for the layout already held instead of waiting for the observer's
            // first delivery.
            changeIcon(viewModel.getSelectedContentBlock().getValue());
        }


    }

    //--------------------------------------------------------------------------
    // --- Fragment implementations
    //--------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getFragmentLayout; if it returns null, no view
        // is bound and toolbar stays null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setListener(this);
            // When My News is off, the read-later button is hidden from the start.
            if (!ApplicationData.isMyNewsScreenActivated()) {
                toolbar.setToolbarRightButtonVisibility(View.INVISIBLE);
            }

            // Set the initial start position for the swipeRefreshLayout progress bar
            swipeRefreshLayout.setProgressViewOffset(false,
                    toolbar.getHeight(),
                    swipeRefreshLayout.getProgressViewEndOffset());

            starExplanationTextView = view.findViewById(R.id.star_explanation_textview);
            starExplanationTextView.setVisibility(SessionData.isFirstLaunch() && ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE : View.GONE);
            // A tap hides the explanation for this view only; nothing is stored, so a new view
            // shows it again under the same conditions.
            starExplanationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    starExplanationTextView.setVisibility(View.GONE);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the references are dropped and before super runs, so the
        // toolbar no longer calls back into a fragment without a view.
        toolbar.setListener(null);
        toolbar = null;
        starExplanationTextView = null;
        super.onDestroyView();
    }

    //--------------------------------------------------------------------------
    // --- FragmentBase implementation
    //--------------------------------------------------------------------------
    @Override
    public int getFragmentLayout() {
        // This layout must contain custom_toolbar and star_explanation_textview, because
        // onCreateView looks both up by ID.
        return R.layout.fragment_content_list_with_toolbar;
    }

    //--------------------------------------------------------------------------
    // --- View model
    //--------------------------------------------------------------------------
    @Override
    public ContentListWithToolbarFragmentViewModel createViewModel() {
        ContentListWithToolbarFragmentViewModel.Factory viewModelFactory =
                new ContentListWithToolbarFragmentViewModel.Factory(BaseApplication.getApplication(), menu, withFolder);
        // The provider is scoped to this fragment and returns the existing view model when there
        // is one, so the factory and its menu and withFolder are used only on first creation.
        return new ViewModelProvider(this, viewModelFactory).get(ContentListWithToolbarFragmentViewModel.class);
    }

    /**
     * This screen attaches no paged-list callback.
     */
    @Override
    public void addPagedListCallback(@NonNull PagedList<ItemBase> pagedList) {
        // Do nothing
    }

    //--------------------------------------------------------------------------
    // --- Gets & Sets
    //--------------------------------------------------------------------------
    public MenuBase getMenu() {
        // Null before the view model is created.
        return viewModel != null ? viewModel.getMenu() : null;
    }

    public String getTitle() {
        // May be empty; onActivityCreated then hides the button and waits for the list title
        // instead.
        return MenuUtils.getMenuTitle(getMenu());
    }

    // ---------------------------------------------------------------------
    // --- Default implementations - CustomToolbar.Listener
    // ---------------------------------------------------------------------
    @Override
    public void userHasClickedOnBackButton() {
        // The listener must implement ContentListFragmentListener, because it is cast to that
        // type.
        if (listener != null) {
            ((ContentListFragmentListener) listener).userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnRightButton() {
        /* Add read later to user's list :
             - If there is no list, only write the read later
             - If there is already a list, only add this item. */
        if (!(getMenu() instanceof MenuListContent)) {
            return;
        }
        // With no layout selected yet, a new layout holding only this menu's keyword block is
        // built and set, so the icon becomes full.
        if (viewModel == null || viewModel.getSelectedContentBlock() == null || viewModel.getSelectedContentBlock().getValue() == null) {  // No list created in any cases
            List<BlockLayoutBase> blockLayoutBases = new ArrayList<>();
            // The block takes the menu title, its keyword, the configured number of contents per
            // block and the default block type.
            blockLayoutBases.add(new KeywordBlockLayout(getMenu().getTitle(), ((MenuListContent) getMenu()).getKeyword(), ApplicationData.getNumberOfContentsInBlocks(), BlockType.DEFAULT));
            ScreenLayout screenLayout = new ScreenLayout(blockLayoutBases);
            viewModel.setSelectedScreenLayout(screenLayout);

            // Add button's icon : Full
            toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_full_button,
                    String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()));
            // The toast shows the same message used as the button's description.
            Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()), Toast.LENGTH_SHORT).show();

        } else {   // In all case if there is already a list
            ScreenLayout selectedBlockScreens = viewModel.getSelectedContentBlock().getValue();
            // A fresh block is built for each click; List.remove below removes the first block
            // that equals it under KeywordBlockLayout's equals.
            KeywordBlockLayout keywordBlockLayout = new KeywordBlockLayout(getMenu().getTitle(), ((MenuListContent) getMenu()).getKeyword(), ApplicationData.getNumberOfContentsInBlocks(), BlockType.DEFAULT);

            // behaviours depend on icon ...
            if (shouldFullIconBeDisplayed(selectedBlockScreens)) {
                selectedBlockScreens.getBlocks().remove(keywordBlockLayout);

                // Change button's icon : Empty !
                toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_button,
                        String.format(getString(R.string.content_list_message_preferredtag_remove), getTitle()));
                Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_remove), getTitle()), Toast.LENGTH_SHORT).show();
            } else {
                // The new block is appended after the existing blocks.
                selectedBlockScreens.getBlocks().add(keywordBlockLayout);

                // Change button's icon : Full !
                toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_full_button,
                        String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()));
                Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()), Toast.LENGTH_SHORT).show();
            }

            // The same modified layout object is set back so the view model and its observers see
            // the change and changeIcon runs again.
            viewModel.setSelectedScreenLayout(selectedBlockScreens);
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        // A tap on the toolbar scrolls the list smoothly back to the first item, if the list
        // exists.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
