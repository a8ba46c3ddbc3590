/*
 * Adds one loader row after the paged items of a paging list adapter. The row exists only while
 * loaderMode is not GONE. getItemCount counts it, and the view type, create and bind methods send
 * any position past the paged items to LoaderViewHolder. Every other position goes to the abstract
 * subclass hooks together with its item. A refresh click on the loader row is passed on to a
 * listener held through a weak reference.
 */
package com.e_i.presse.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.ElectionPortalConfiguration;

import java.lang.ref.WeakReference;

public abstract class PagedListWithLoaderAdapterBase<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> implements LoaderViewHolder.LoaderViewHolderListener {
    /**
     * Reserved view type for the loader row. Subclass view types from getItemViewType(position,
     * item) must differ from it, or onCreateViewHolder would build a loader for them.
     */
    private static final int LOADER_TYPE = 999;

    /**
     * Held weakly so the adapter does not keep the listener reachable. It may be cleared at any
     * time, in which case refresh clicks are dropped.
     */
    private final WeakReference<PagedListWithLoaderAdapterListener> listenerReference;
    private LoaderViewHolder.Mode loaderMode;

    protected ElectionPortalConfiguration electionPortalConfiguration;

    public PagedListWithLoaderAdapterBase(PagedListWithLoaderAdapterListener listener, @NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);

        this.listenerReference = new WeakReference<>(listener);
        // A new adapter starts with no loader row.
        this.loaderMode = LoaderViewHolder.Mode.GONE;
    }

    @Override
    public int getItemCount() {
        // Example: with 20 paged items and mode LOADING there are 21 rows, and the loader is at
        // position 20.
        if (this.loaderMode != LoaderViewHolder.Mode.GONE)
            return super.getItemCount() + 1;

        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // loader is the last item
        if (position >= super.getItemCount())
            return LOADER_TYPE;

        T item = getItem(position);
        return getItemViewType(position, item);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // loader is the last item
        if (position >= super.getItemCount()) {
            // The cast holds because views of the loader type are only created by
            // LoaderViewHolder.newInstance in onCreateViewHolder.
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
            loaderViewHolder.bind(this.loaderMode);
        } else {
            T item = this.getItem(position);
            bindViewHolder(holder, position, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADER_TYPE)
            return LoaderViewHolder.newInstance(parent, this);

        return getViewHolder(parent, viewType);
    }

    public void setLoaderMode(LoaderViewHolder.Mode mode) {
        LoaderViewHolder.Mode previousValue = this.loaderMode;
        this.loaderMode = mode;

        if (mode != previousValue) {
            // The counts are read after loaderMode is updated. On removal with 10 paged items the
            // count is back to 10, which is the old loader position. Between two visible modes the
            // count is 11, so position 10 is rebound.
            if (mode == LoaderViewHolder.Mode.GONE)
                this.notifyItemRemoved(this.getItemCount());
            else if (previousValue == LoaderViewHolder.Mode.GONE)
                this.notifyItemInserted(this.getItemCount());
            else
                this.notifyItemChanged(this.getItemCount() - 1);
        }
    }

    public void setElectionPortalConfiguration(ElectionPortalConfiguration electionPortalConfiguration) {
        this.electionPortalConfiguration = electionPortalConfiguration;
    }

    @Override
    public void userHasClickedOnRefresh() {
        // When the listener has been collected, the click is ignored.
        if (this.listenerReference.get() != null)
            this.listenerReference.get().userHasClickedOnRefresh();
    }

    public abstract int getItemViewType(int position, T item);
    public abstract RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType);
    public abstract void bindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, T item);

    public interface PagedListWithLoaderAdapterListener {
        void userHasClickedOnRefresh();
    }

}
