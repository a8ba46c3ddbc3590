/*
 * Displays search results from a paged list as regular content cells and passes user actions on to
 * a listener that it holds weakly. Binding each ContentItem fetches its navigation history state
 * and sets a click handler. It also reports the first item of any page after the first, so the
 * host can tag that page when it scrolls into view. Read-later taps come from the view holder,
 * which gets this adapter as its listener, and are relayed by position unchanged.
 */
package com.e_i.presse.view.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

public class SearchAdapter extends PagedListWithLoaderAdapterBase<ItemBase> implements ContentCellRegularViewHolder.Listener {
    /**
     * A weak reference does not keep the listener reachable, so every call checks get() for null
     * first and drops the event silently once the reference is cleared.
     */
    private final WeakReference<SearchAdapterListener> listenerReference;

    /**
     * The only view type: getItemViewType returns it for every position, so getViewHolder ignores
     * its viewType argument.
     */
    private static final int REGULAR_TYPE = 0;

    public interface SearchAdapterListener extends PagedListWithLoaderAdapterListener {
        void userHasClickedOnContent(int contentPosition);
        void firstContentOfPageHasBeenBound(int position);
        void userHasClickedOnReadLaterButton(int contentPosition);
    }

    public SearchAdapter(SearchAdapterListener listener) {
        super(listener, ContentUtils.DIFF_CALLBACK);
        listenerReference = new WeakReference<>(listener);
    }

    @Override
    public void userHasClickedOnReadLaterButton(int contentPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(contentPosition);
        }
    }

    @Override
    public void bindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, ItemBase item) {
        // Items that are not ContentItem get no binding and no click listener here.
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;

            ContentLight content = contentItem.content;
            ((ContentCellRegularViewHolder) viewHolder).bind(content, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content), null);

            if (listenerReference.get() != null) {
                // Page 1 is excluded because SearchFragment.handleAnalyticsTag tags page 1
                // directly; only later pages are left to scroll-based tagging.
                if (contentItem.getIsFirstOfPage() && contentItem.getPageNumber() > 1) {
                    listenerReference.get().firstContentOfPageHasBeenBound(position);
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerReference.get() != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it follows later inserts or removals. While the holder is detached it
                        // can be NO_POSITION (-1), which the fragment's range check rejects.
                        listenerReference.get().userHasClickedOnContent(viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position, ItemBase type) {
        return REGULAR_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing this adapter as the holder's listener is what routes read-later taps into
        // userHasClickedOnReadLaterButton above.
        return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
    }

}
