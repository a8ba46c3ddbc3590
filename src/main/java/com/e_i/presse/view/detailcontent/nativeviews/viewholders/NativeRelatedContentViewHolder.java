/*
 * Shows a nested list of related articles on a native detail page. The holder is the listener of
 * its RelatedContentAdapter and passes both open taps and read-later taps on to its own listener,
 * held through a weak reference. Taps are dropped once that listener is gone. Binding a
 * related-content item submits the list and then gives the zoom level to the adapter.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeRelatedContentViewHolder extends NativeDefaultViewHolder implements RelatedContentAdapter.Listener {

    private WeakReference<Listener> listenerWeakReference;
    private RelatedContentAdapter relatedContentAdapter;
    private View relatedContentsView;

    private NativeRelatedContentViewHolder(View itemView, Listener listener) {
        super(itemView);

        this.listenerWeakReference = new WeakReference<>(listener);

        this.relatedContentsView = itemView.findViewById(R.id.related_contents_group);

        // Passes this holder as the adapter's listener, so row taps come back through the two
        // overrides below.
        this.relatedContentAdapter = new RelatedContentAdapter(this);
        RecyclerView relatedContentsRecyclerView = itemView.findViewById(R.id.related_contents_recyclerview);
        relatedContentsRecyclerView.setAdapter(relatedContentAdapter);
        relatedContentsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Nested scrolling is off so the outer detail list handles the scrolling.
        relatedContentsRecyclerView.setNestedScrollingEnabled(false);
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        if (item instanceof NativeContentDetailFragmentViewModel.RelatedContentItem) {
            List<ContentLight> relatedContent = ((NativeContentDetailFragmentViewModel.RelatedContentItem) item).relatedContent;

            // Visibility is only set here. A holder bound to another item type keeps the
            // visibility it had before.
            relatedContentsView.setVisibility(View.VISIBLE);
            relatedContentAdapter.submitList(relatedContent);
            relatedContentAdapter.setZoomLevel(zoomLevel);
        }
    }

    @Override
    public void userHasClickedOnReadLaterOfRelatedContent(ContentLight relatedContent) {
        // The tap is dropped if the listener has been collected.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnReadLaterOfRelatedContent(relatedContent);
        }
    }

    @Override
    public void userHasClickedOnRelatedContent(ContentLight relatedContent) {
        // Same rule as read-later: nothing happens once the listener is collected.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnRelatedContent(relatedContent);
        }
    }

    /**
     * Inflates the related-content layout and passes the given listener to the constructor.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeRelatedContentViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_related_content_item_layout), listener);
    }

    public interface Listener {
        void userHasClickedOnReadLaterOfRelatedContent(ContentLight relatedContent);
        void userHasClickedOnRelatedContent(ContentLight relatedContent);
    }

}
