/*
 * Shows one page of content for a horizontal menu and preloads the first Taboola ad item of its
 * paged list only while the page is visible. A paged-list callback rescans the adapter's loaded
 * items on each insertion for the ad with index 0. It preloads that ad at once when the page is
 * visible; otherwise it stores it, and setUserVisibleHint preloads it later and clears it. The
 * menu reaches the view model factory through the public field, and content openings are tagged
 * through the view model.
 */
package com.e_i.presse.view.contentlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.TaboolaAdItem;
import com.e_i.presse.view.utils.MenuUtils;

import java.util.List;

public class HorizontalMenuContentListFragment extends ContentListFragmentBase<HorizontalMenuContentListFragmentViewModel> {

    /**
     * Read only by createViewModel; afterwards getMenu reads the view model's menu.
     */
    public MenuBase menu;

    /**
     * Last value passed to setUserVisibleHint; false until the first call.
     */
    private boolean isScreenVisible;
    /**
     * Ad waiting to be preloaded once the page becomes visible; null when none is pending.
     */
    private TaboolaAdItem taboolaAdItemToPreload = null;
    /**
     * Holds a strong reference, because addWeakCallback keeps the callback only weakly and it
     * could otherwise be collected.
     */
    private PagedList.Callback pagedListCallback = null;

    /**
     * Sends the user back when no menu is available.
     */
    @Override
    public void checkIfUserShouldBeSentBack() {
        // getMenu is null both without a view model and without a menu, so either case sends the
        // user back.
        if (getMenu() == null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isScreenVisible = isVisibleToUser;
        // A pending preload runs on the first visible hint and is cleared, so it runs only once.
        if(isScreenVisible && taboolaAdItemToPreload != null) {
            getTaboolaLoaderHelper().preloadTaboolaView(taboolaAdItemToPreload, adapter);
            taboolaAdItemToPreload = null;
        }
    }

    @Override
    public void userHasClickedOnLink(String url) {

    }

    @Override
    public void tagContentOpening(ContentLight content) {
        // The second argument is passed as null for every opening from this list.
        viewModel.tagContentOpening(content, null);
    }

    //--------------------------------------------------------------------------
    // --- View model
    //--------------------------------------------------------------------------
    @Override
    public HorizontalMenuContentListFragmentViewModel createViewModel() {
        HorizontalMenuContentListFragmentViewModel.Factory viewModelFactory =
                new HorizontalMenuContentListFragmentViewModel.Factory(BaseApplication.getApplication(), menu);
        // Scoped to this fragment, so the factory and its menu are used only when no view model
        // exists yet.
        return new ViewModelProvider(this, viewModelFactory).get(HorizontalMenuContentListFragmentViewModel.class);
    }

    //--------------------------------------------------------------------------
    // --- Taboola Callbacks
    //--------------------------------------------------------------------------
    private PagedList.Callback getPagedListCallback() {
        // Each call builds a new callback; only onInserted does any work.
        return new PagedList.Callback() {
            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public void onInserted(int position, int count) {
                // On every insertion the whole loaded snapshot is scanned and the loop stops at
                // the first TaboolaAdItem with index 0. For example, [article, ad index 1, ad
                // index 0] selects the third item.
                if(adapter != null && adapter.getCurrentList() != null) {
                    List<ItemBase> items = adapter.getCurrentList().snapshot();
                    for(ItemBase item : items) {
                        if(item instanceof TaboolaAdItem) {
                            TaboolaAdItem taboolaAdItem = (TaboolaAdItem) item;
                            // Preload the first Taboola item now if visible, otherwise once the screen becomes visible
                            if(taboolaAdItem.index() == 0) {
                                if(isScreenVisible) {
                                    getTaboolaLoaderHelper().preloadTaboolaView(taboolaAdItem, adapter);
                                } else {
                                    // While hidden, the latest match replaces any ad already
                                    // pending.
                                    taboolaAdItemToPreload = taboolaAdItem;
                                }
                                break;
                            }
                        }
                    }
                }

            }

            @Override
            public void onRemoved(int position, int count) {

            }
        };
    }

    //--------------------------------------------------------------------------
    // --- ContentListFragmentBase implementation
    //--------------------------------------------------------------------------
    @Override
    public void addPagedListCallback(@NonNull PagedList<ItemBase> pagedList) {
        pagedListCallback = getPagedListCallback();
        // A null previous snapshot means no earlier changes are replayed; only inserts after this
        // call reach the callback.
        pagedList.addWeakCallback(null, pagedListCallback);
    }

    //--------------------------------------------------------------------------
    // --- Gets & Sets
    //--------------------------------------------------------------------------
    public MenuBase getMenu() {
        // Null before the view model is created.
        return viewModel != null ? viewModel.getMenu() : null;
    }

    public String getTitle() {
        // Delegates title building to MenuUtils for the view model's menu.
        return MenuUtils.getMenuTitle(getMenu());
    }
}
