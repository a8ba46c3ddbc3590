package com.ei.controls.fragments.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Template of fragment with a recycler view
 *
 */
public abstract class EIRecyclerFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface, EIRecyclerAdapterListener {

    /**
     * A value of 0 means the subclass has no empty view and empty-view handling is skipped.
     */
    public static final int NO_EMPTY_ID = 0;

    protected EIRecyclerViewAdapter adapter;
    private RecyclerView      recyclerView;
    private View emptyView;

    /**
     * Counts adapter items with the section view type (-1500). It is kept up to date step by step
     * by add, remove, clear and replace.
     */
    private int sectionCount = 0;

    private SeparatorPolicy defaultSeparatorPolicy;
    private SeparatorPolicy sectionSeparatorPolicy;

    /**
     * Se déclence lorsque des items sont ajoutés ou supprimés.
     * on défini de ce fait si l'empty est à afficher ou non.
     * Empty view is updated only if the adapter count is equal to zero, otherwise it is hidden
     */

    private void updateEmptyView() {

        // This needs a non-zero id, a created recycler view and an empty view found in the layout.
        // INVISIBLE keeps each view's space in the layout.
        if ((getEmptyViewId() != NO_EMPTY_ID) && (getRecyclerView() != null) && (emptyView != null)) {
            final boolean empty = (getRecyclerAdapter().getItemCount() == 0);

            recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * We update the separators policy.
     *
     * @param addedItem
     *      the item that was added, used to update the section count.
     * @param removedItem
     *      the item that was removed, used to update the section count.
     * @param replacedItems
     *      the items that were replaced, used to update the section count if not null.
     */

    private void updateSeparatorPolicy(RecyclerItem addedItem, RecyclerItem removedItem, ArrayList<RecyclerItem> replacedItems) {

        // The policies are fetched once and cached. Later changes to the subclass getters are not
        // seen.
        if (defaultSeparatorPolicy == null) {
            defaultSeparatorPolicy = getDefaultSeparatorPolicy();
        }

        if (sectionSeparatorPolicy == null) {
            sectionSeparatorPolicy = getSectionSeparatorPolicy();
        }

        SeparatorPolicy separatorPolicy = defaultSeparatorPolicy;

        // -1500 is the section view type
        if (addedItem != null) {

            if (addedItem.getViewType() == -1500) {
                sectionCount++;
            }

        }
        else if (removedItem != null) {

            if (removedItem.getViewType() == -1500) {
                sectionCount--;
            }

        }
        else if (replacedItems != null) {

            // This adds to the current count. replaceItems resets it first, addItems does not.
            for (RecyclerItem replacedItem : replacedItems) {

                if (replacedItem.getViewType() == -1500) {
                    sectionCount++;
                }

            }
        }

        // One section anywhere switches the whole list to the section policy.
        if (sectionCount > 0) {
            separatorPolicy = sectionSeparatorPolicy;
        }

        getRecyclerAdapter().applySeparatorPolicy(separatorPolicy, drawFirstItemSeparatorIfSection());
    }

    /**
     * Add an item in the recycler view.
     *
     * @param item
     *            The item
     */

    public void addItem(RecyclerItem item) {

        // Adapter exceptions are logged and swallowed. The empty view is still updated.
        try {
            getRecyclerAdapter().addItem(item);
            updateSeparatorPolicy(item, null, null);
        }
        catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }

        updateEmptyView();
    }

    /**
     * Ajoute une liste d'items dans la recycler view.
     */

    public void addItems(ArrayList<RecyclerItem> items) {

        try {
            getRecyclerAdapter().addItems(items);
            updateSeparatorPolicy(null, null, items);
        }
        catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }

        updateEmptyView();
    }

    /**
     * Clear the items in the recycler view
     */

    public void clearItems() {

        try {
            getRecyclerAdapter().clearItems();
            // Reset after the adapter is cleared so the separator policy falls back to the
            // default.
            sectionCount = 0;
            updateSeparatorPolicy(null, null, null);
        }
        catch (Exception e) {
            Log.e("Unable to add items.");
        }

        updateEmptyView();

    }

    /**
     * Retourne l'id pour la vue vide.
     *
     * @return id si elle existe, NO_EMPTY_ID sinon.
     */

    public int getEmptyViewId() {
        return NO_EMPTY_ID;
    }

    /**
     * Retourne l'id de la recyclerView.
     *
     */

    @IdRes
    public int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    /**
     * Récupère le gestionnaire de layout de la recycler view.
     *
     */

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getEIResourcesContext());
    }

    /**
     * Return the main adapter of this view
     *
     */

    public EIRecyclerViewAdapter getRecyclerAdapter() {

        // The adapter is created lazily, once. setHasStableIds must run before the adapter is
        // attached to a RecyclerView, because RecyclerView rejects it once observers are
        // registered.
        if (adapter == null) {
            adapter = new EIRecyclerViewAdapter(this);
            adapter.setHasStableIds(hasStableIds());
        }

        return adapter;
    }

    /**
     * Retourne l'id du layout de la liste. <br>
     * This layout must have a recycler view with the id given by getRecyclerViewId().
     *
     */

    @LayoutRes
    public int getRecyclerLayout() {
        return R.layout.lisa_recycler_layout;
    }

    /**
     * Retourne la recycler view
     *
     */

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Défini si le nombre d'items dans l'adapteur ne changera
     * pas. Cela permet d'optimiser le redimentionnement de la liste.
     * Si vous ne savez pas si le nombre d'items dans l'adapteur sera modifié,
     * laisser ce boléen à false
     * <p/>
     * Par défault, ce boléen ne vaut à false
     *
     */

    public boolean hasFixedSize() {
        return false;
    }

    /**
     * @return True if adapter has stable ids.
     */

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Appelle un refrech complet de la recycler view
     */

    public void notifyDataSetChanged() {
        getRecyclerAdapter().notifyDataSetChanged();
    }

    /**
     * Appelée lorsque l'adapteur est créé et placé dans la recycler view.
     * Appelé avant que l'empty view n'ait fait son apparition.
     */

    public void onAdapterSet() {
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(getRecyclerLayout(), container, false);

        // The inflated layout must contain a RecyclerView with this id, or the next lines fail.
        recyclerView = view.findViewById(getRecyclerViewId());
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        EIRecyclerViewAdapter adapter = getRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(hasFixedSize());

        // Scroll events reach the adapter only with a LinearLayoutManager or a subclass of it.
        if (layoutManager instanceof LinearLayoutManager) {

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    getRecyclerAdapter().onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // Called after the adapter is attached and before the empty view is looked up.
        onAdapterSet();

        if (getEmptyViewId() != NO_EMPTY_ID) {
            emptyView = view.findViewById(getEmptyViewId());
            updateEmptyView();
        }

        return view;
    }

   @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }

    /**
     * Return the cell given the view type.
     *
     * @param viewType
     *            The view type.
     */

    public abstract EIRecyclerCellView getCellView(int viewType);

    /**
     * Permet de retourner l'id unique d'un item.
     * @param item
     * @return
     */

    public long getIdForItem(RecyclerItem item) {
        return RecyclerView.NO_ID;
    }


    @Override
    public void onItemClickInternal(Object clickedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item) {

        // -1502 is the pagination error view type
        if (viewHolder.getItemViewType() == -1502) {
            // The pagination is refreshed before the subclass sees the click.
            getRecyclerAdapter().refreshPagination();
        }

        onItemClick(clickedObject, viewHolder, item);
    }

    public abstract void onItemClick(Object clickedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item);

    /**
     * Permet de supprimer un item de la recycler view.
     *
     * @param item
     */

    public void removeItem(RecyclerItem item) {

        try {
            getRecyclerAdapter().removeItem(item);
            updateSeparatorPolicy(null, item, null);
        }
        catch (Exception e) {
            Log.e("Unable to remove items.");
            Log.e(e);
        }

        updateEmptyView();

    }

    /**
     * Permet de remplacer les items de la recycler view
     *
     * @param items
     */

    public void replaceItems(ArrayList<RecyclerItem> items) {
        replaceItems(items, true);
    }

    /**
     * Replace the items in the recycler view.
     *
     * @param items
     *            The new items.
     * @param fromDiff
     *            Passed on to the adapter's replaceItems.
     */

    public void replaceItems(ArrayList<RecyclerItem> items, boolean fromDiff) {

        // A null list is treated as a clear.
        if (items == null) {
            clearItems();
            sectionCount = 0;
        }
        else {

            try {
                getRecyclerAdapter().replaceItems(items , fromDiff);
                // The count is reset before counting the new list, so it reflects only the
                // replacement items.
                sectionCount = 0;
                updateSeparatorPolicy(null, null, items);
            }
            catch (Exception e) {
                Log.e("Unable to replace items");
                Log.e(e);
            }

            updateEmptyView();

        }

    }

    /**
     * If we are in a section scheme and an item is above a section we should draw the group separator or not.
     * By default we don't draw.
     *
     */

    public boolean drawFirstItemSeparatorIfSection() {
        return false;
    }

    public void setEIListListener(EIRecyclerListener listener) {
        getRecyclerAdapter().setListener(listener);
    }

    /**
     * Define the scheme for the pagination on error.
     * @param paginationOnErrorMode
     *          the pagination on error mode.
     */

    public void setPaginationOnErrorMode(final String paginationOnErrorMode) {
        getRecyclerAdapter().setPaginationOnErrorMode(paginationOnErrorMode);
    }

    public SeparatorPolicy getDefaultSeparatorPolicy() {
        return SeparatorPolicy.ALWAYS;
    }

    public SeparatorPolicy getSectionSeparatorPolicy() {
        return SeparatorPolicy.NEVER;
    }

    /**
     * Chosen by getDefaultSeparatorPolicy, or by getSectionSeparatorPolicy once any section item
     * is present.
     */
    public enum SeparatorPolicy {
        ALWAYS,
        NEVER,
        IF_CLICKABLE
    }

}
