/*
 * Lists comments in a RecyclerView, diffing each submitted list with the shared comment diff
 * callback and passing one zoom factor to every row it binds.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.view.comment.CommentUtils;
import com.e_i.presse.view.comment.CommentViewHolder;

class CommentAdapter extends ListAdapter<Comment, CommentViewHolder> {

	private float zoomLevel;

	public CommentAdapter() {
		super(CommentUtils.DIFF_CALLBACK);

		zoomLevel = 1f;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
		// Rows already on screen keep their old text size until rebound, so all rows are rebound
		// after the zoom changes.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
		holder.bind(getItem(position), zoomLevel);
	}

	@NonNull
	@Override
	public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
		return CommentViewHolder.newInstance(parent);
	}

}
