/*
 * Paged RecyclerView adapter that shows comment rows plus a header row, where any item that is not
 * exactly a CommentItem, nulls included, is shown as the header. Header state (user connected,
 * comments allowed, one-shot text clearing) lives in fields and is pushed to the header by
 * re-binding the position that getItemViewType last recorded. The zoom level applies to every
 * comment row. Header button clicks are forwarded to a Listener held through a weak reference.
 */
package com.e_i.presse.view.comment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.repository.CommentDataSource;

import java.lang.ref.WeakReference;

class CommentAdapter extends PagedListAdapter<CommentDataSource.Item, RecyclerView.ViewHolder> implements CommentHeaderViewHolder.Listener{
    private final static int REGULAR_TYPE = 1;
    private final static int COMMENT_HEADER_TYPE = 0;

    private WeakReference<Listener> listenerWeakReference;
    private boolean areCommentsAllowed;
    /**
     * Default scale of 1, passed to each comment row on bind.
     */
    private float zoomLevel = 1;
    private boolean isUserConnected;
    /**
     * Stays -1 until getItemViewType first meets a header, so setters called earlier only store
     * their value and rely on the header's first bind.
     */
    private int headerPosition = -1;
    private boolean shouldTextBeCleared;

    public CommentAdapter(Listener listener) {
        super(CommentUtils.DIFF_PAGEDLIST_CALLBACK);
        listenerWeakReference = new WeakReference<Listener>(listener);
    }

    @Override
    public int getItemViewType(int position) {
        CommentDataSource.Item item = getItem(position);
        // Exact class comparison: subclasses of CommentItem and null placeholders still loading
        // both fall to the header branch.
        if (item != null && item.getClass() == CommentDataSource.CommentItem.class) {
            return REGULAR_TYPE;
        } else {
            // Recorded here as a side effect, because this is the only point where the adapter
            // learns where the header sits.
            headerPosition = position;
            return COMMENT_HEADER_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentDataSource.Item item = getItem(position);
        if (item != null) {
            if (item.getClass() == CommentDataSource.CommentItem.class) {
                ((CommentViewHolder) holder).bind(((CommentDataSource.CommentItem)item).comment, zoomLevel);
            } else {
                ((CommentHeaderViewHolder) holder).bind(isUserConnected, areCommentsAllowed, shouldTextBeCleared);
                // Consumed after one bind, so later rebinds from scrolling or other setters do not
                // clear the header text again.
                shouldTextBeCleared = false;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != COMMENT_HEADER_TYPE) {
            return CommentViewHolder.newInstance(parent);
        } else {
            return CommentHeaderViewHolder.newInstance(parent, this);
        }
    }

    public void setAreCommentsAllowed(boolean commentsAreAllowed){
        this.areCommentsAllowed = commentsAreAllowed;
        if (headerPosition != -1) {
            notifyItemChanged(headerPosition);
        }
    }

    public void setShouldTextBeCleared(boolean shouldTextBeCleared){
        this.shouldTextBeCleared = shouldTextBeCleared;
        if (headerPosition != -1) {
            notifyItemChanged(headerPosition);
        }
    }

    public void setUserConnected(boolean userConnected){
        this.isUserConnected = userConnected;
        if (headerPosition != -1) {
            notifyItemChanged(headerPosition);
        }
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        // The scale affects every comment row, so the whole list is refreshed, not one item.
        notifyDataSetChanged();
    }

    @Override
    public void userHasClickedOnCommentButton(String title, String content) {
        if (listenerWeakReference != null) {
            listenerWeakReference.get().userHasClickedOnCommentButton(title, content);
        }
    }

    @Override
    public void userHasClickedOnConnectionButton() {
        if (listenerWeakReference != null) {
            listenerWeakReference.get().userHasClickedOnConnectionButton();
        }
    }

    public interface Listener {
        void userHasClickedOnConnectionButton();
        void userHasClickedOnCommentButton(String title, String content);
    }
}
