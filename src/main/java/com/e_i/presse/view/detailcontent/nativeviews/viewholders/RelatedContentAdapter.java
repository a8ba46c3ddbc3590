/*
 * Feeds a list of related ContentLight items into a RecyclerView through ListAdapter, which
 * computes the difference between each submitted list and the current one using DIFF_CALLBACK.
 * Each row is a ContentCellBaseViewHolder, bound with its item and that item's navigation-history
 * state. Row taps and read-later taps both go to a Listener that is held only weakly, so once that
 * listener has been collected, the taps are silently dropped. The adapter acts as every holder's
 * own listener and turns the positions those holders report back into items.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder;

import java.lang.ref.WeakReference;

public class RelatedContentAdapter extends ListAdapter<ContentLight, ContentCellBaseViewHolder> implements ContentCellBaseViewHolder.Listener {

    /**
     * Contents equality also requires equal titles, so two items that equals accepts but whose
     * titles differ are rebound in place instead of being treated as unchanged.
     */
    private static final DiffUtil.ItemCallback<ContentLight> DIFF_CALLBACK = new DiffUtil.ItemCallback<ContentLight>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContentLight oldItem, @NonNull ContentLight newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContentLight oldItem, @NonNull ContentLight newItem) {
            return oldItem.equals(newItem) && oldItem.getTitle().equals(newItem.getTitle());
        }
    };

    private WeakReference<Listener> listenerReference;
    private float zoomLevel = 1.0f;

    public RelatedContentAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        this.listenerReference = new WeakReference<>(listener);
    }

    /**
     * Rebinds every row through notifyDataSetChanged and skips the diff; a null argument throws
     * NullPointerException when it is unboxed into the float field.
     */
    public void setZoomLevel(Float zoomLevel) {
        this.zoomLevel = zoomLevel;
        notifyDataSetChanged();
    }

    @Override
    public void userHasClickedOnReadLaterButton(int itemPosition) {
        // The position comes from the holder and can be -1 or out of range once the list has
        // changed; such taps are ignored rather than passed to getItem.
        if (itemPosition >= 0 && itemPosition < getItemCount() && listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterOfRelatedContent(getItem(itemPosition));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContentCellBaseViewHolder holder, int position) {
        final ContentLight relatedContent = getItem(position);
        holder.bind(relatedContent, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(relatedContent), null, null);
        // The click listener captures the item bound here, so a recycled holder reports whatever
        // it was bound to last; each rebind replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnRelatedContent(relatedContent);
                }
            }
        });
    }

    @NonNull
    @Override
    public ContentCellBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the adapter itself as the holder's listener is how read-later taps reach
        // userHasClickedOnReadLaterButton.
        return ContentCellBaseViewHolder.newInstance(parent, this);
    }

    public interface Listener {
        void userHasClickedOnRelatedContent(ContentLight relatedContent);
        void userHasClickedOnReadLaterOfRelatedContent(ContentLight relatedContent);
    }
}
