/*
 * Month header row for the modification grid, adding a selection indicator to the base library
 * header. A click flips the indicator right away and reports the holder's adapter position and new
 * state to a listener. bind sets the indicator from the model, so a recycled row shows the model's
 * state rather than an earlier local toggle.
 */
package com.e_i.presse.view.kiosk.librarymodification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.kiosk.library.LibraryHeaderViewHolder;

import java.lang.ref.WeakReference;
import java.util.Date;

public class LibraryModificationHeaderViewHolder extends LibraryHeaderViewHolder {

    public interface Listener{
        void userHasSelectedItem(int position, boolean isSelected);
    }

    private ImageView selectionImageView;
    /**
     * The listener is held through a weak reference, so the holder does not keep it alive.
     */
    private WeakReference<Listener> listenerWeakReference;
    private LibraryModificationHeaderViewHolder(View itemView, Listener listener) {
        super(itemView);

        listenerWeakReference = new WeakReference<>(listener);

        selectionImageView = itemView.findViewById(R.id.selection_imageview);
        selectionImageView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The indicator is flipped before the callback so the reported state is the new
                // one. The adapter position can be -1 while the holder is being removed.
                selectionImageView.setSelected(!selectionImageView.isSelected());
                if(listenerWeakReference.get() != null){
                    listenerWeakReference.get().userHasSelectedItem(getAdapterPosition(), selectionImageView.isSelected());
                }
            }
        });
    }

    public void bind(Date date, boolean isSelected) {
        super.bind(date);
        // The model's state overrides whatever the indicator showed when the holder was last used.
        selectionImageView.setSelected(isSelected);
    }

    public static LibraryModificationHeaderViewHolder newInstance(final ViewGroup parent, Listener listener){
        return new LibraryModificationHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.library_header_item_layout), listener);
    }
}
