/*
 * Shows the comment block of a native article detail: a preview of at most the first three
 * comments in a nested list, and a button whose label switches between reading and writing
 * comments. Binding a comment item fills the block from its content. A tap on the button goes to a
 * listener held through a weak reference, so the holder does not keep that listener alive.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.lang.ref.WeakReference;

public class NativeCommentViewHolder extends NativeDefaultViewHolder {

    /**
     * Once the referenced listener has been collected, button taps do nothing.
     */
    private WeakReference<Listener> listenerWeakReference;
    private CommentAdapter commentsAdapter;
    private View commentsDetailView;
    private View commentsView;
    private CustomTextView commentsButton;

    private NativeCommentViewHolder(View itemView, Listener listener) {
        super(itemView);

        this.listenerWeakReference = new WeakReference<>(listener);

        this.commentsButton = itemView.findViewById(R.id.comments_button);
        this.commentsView = itemView.findViewById(R.id.comments_group);
        this.commentsDetailView = itemView.findViewById(R.id.comments_detail_group);

        this.commentsAdapter = new CommentAdapter();
        RecyclerView commentsRecyclerView = itemView.findViewById(R.id.comments_recyclerview);
        commentsRecyclerView.setAdapter(commentsAdapter);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Nested scrolling is off so the preview list does not scroll by itself inside the outer
        // detail list.
        commentsRecyclerView.setNestedScrollingEnabled(false);

        // Listener
        this.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().userHasClickedOnComments();
                }
            }
        });
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        // Items of any other type only get the zoom handling from the base bind and leave these
        // views as they were.
        if (item instanceof NativeContentDetailFragmentViewModel.CommentItem) {
            ContentBase contentBase = ((NativeContentDetailFragmentViewModel.CommentItem) item).contentBase;

            commentsView.setVisibility(View.VISIBLE);
            commentsButton.setTextSizeWithZoom(zoomLevel);

            if (contentBase.getComments().size() > 0) {
                // Caps the preview at three entries: five comments give indices 0 to 2, and two
                // comments give both.
                commentsAdapter.submitList(contentBase.getComments().subList(0, Math.min(contentBase.getComments().size(), 3)));
                // Rebinds every preview row so it picks up the current zoom level.
                commentsAdapter.setZoomLevel(zoomLevel);

                commentsDetailView.setVisibility(View.VISIBLE);
                commentsButton.setText(itemView.getContext().getString(R.string.contentdetail_button_read_comments));
            } else {
                commentsDetailView.setVisibility(View.GONE);
                commentsButton.setText(itemView.getContext().getString(R.string.contentdetail_button_write_comment));
            }
        }
    }

    /**
     * Inflates the comment item layout into the parent and wires the given listener to the button.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeCommentViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_comment_item_layout), listener);
    }

    public interface Listener {
        void userHasClickedOnComments();
    }

}
