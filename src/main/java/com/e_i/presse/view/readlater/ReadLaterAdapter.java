/*
 * Displays read-later contents in a RecyclerView, diffing each submitted list with DIFF_CALLBACK.
 * Each row is a ContentCellRegularViewHolder bound with the content's navigation history state.
 * Row taps and the row's read-later button are forwarded by position to a Listener held through a
 * WeakReference, so the adapter does not keep that listener alive.
 */
package com.e_i.presse.view.readlater;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;

import java.lang.ref.WeakReference;

public class ReadLaterAdapter extends ListAdapter<ContentLight, RecyclerView.ViewHolder>
    implements ContentCellRegularViewHolder.Listener
{
    private WeakReference<Listener> listenerWeakReference;

    /**
     * Items count as the same when equal. Their contents count as unchanged when the old item has
     * no date or both dates are equal, so an equal item whose date changed is redrawn, but one
     * whose old date was null is not.
     */
    private static final DiffUtil.ItemCallback<ContentLight> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ContentLight>(){
                @Override
                public boolean areItemsTheSame(ContentLight oldItem, ContentLight newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(
                        @NonNull ContentLight oldItem, @NonNull ContentLight newItem) {
                    return oldItem.getDate() == null || oldItem.getDate().equals(newItem.getDate());
                }
            };

    public ReadLaterAdapter(Listener listener)
    {
        super(DIFF_CALLBACK);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        final ContentLight contentLight = getItem(position);
        // The cast holds because onCreateViewHolder creates only ContentCellRegularViewHolder
        // instances.
        ContentCellRegularViewHolder viewHolder = (ContentCellRegularViewHolder)holder;
        viewHolder.bind(contentLight, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(contentLight), null);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays right after items move. It can be RecyclerView.NO_POSITION while the
                    // row is being removed.
                    listenerWeakReference.get().userHasClickedOnItem(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position)
    {
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnReadLaterButton(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
    }

    public interface Listener
    {
        void userHasClickedOnItem(int position);

        void userHasClickedOnReadLaterButton(int position);
    }
}
