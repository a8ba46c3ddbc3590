/*
 * Shows one edition in the library-editing list with a selection marker that the user toggles by
 * tapping either editionImageView or the marker. Each tap flips the marker's selected state
 * locally, restyles editionImageView, then reports the adapter position to a weakly held Listener.
 * bind later reapplies the element's shouldBeSelected, so the model's value wins on the next
 * rebind.
 */
package com.e_i.presse.view.kiosk.librarymodification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.view.kiosk.library.LibraryEditionViewHolder;
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;

import java.lang.ref.WeakReference;

/**
 * ViewHolder displaying an edition in Library Modification.
 */
class LibraryModificationViewHolder extends LibraryEditionViewHolder {

    private WeakReference<Listener> listenerWeakReference;
    private ImageView selectionImageView;

    private LibraryModificationViewHolder(final View view, final Listener listener) {
        super(view, listener);
        this.listenerWeakReference = new WeakReference<>(listener);

        this.selectionImageView = itemView.findViewById(R.id.selection_imageview);
        this.selectionImageView.setVisibility(View.VISIBLE);

        editionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The local toggle happens before the listener call, so the row changes at once,
                // even if the listener has already been collected.
                selectEdition(!selectionImageView.isSelected());
                if(listenerWeakReference.get() != null) {
                    listenerWeakReference.get().userHasSelectedEdition(getAdapterPosition());
                }
            }
        });

        this.selectionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectEdition(!selectionImageView.isSelected());
                if(listenerWeakReference.get() != null) {
                    listenerWeakReference.get().userHasSelectedEdition(getAdapterPosition());
                }
            }
        });
    }

    /**
     * When selected, padding from _toPixelFromDp (10 on the sides and top, 20 at the bottom)
     * frames editionImageView in R.color.main_medium. When unselected, both padding and background
     * are cleared so a recycled row does not keep the frame.
     */
    private void selectEdition(boolean shouldSelect) {
        this.selectionImageView.setSelected(shouldSelect);

        if(this.selectionImageView.isSelected() && this.itemView.getContext() != null) {
            final int padding = IntegerExtensionKt._toPixelFromDp(10, this.itemView.getContext());
            final int paddingBottom = IntegerExtensionKt._toPixelFromDp(20, this.itemView.getContext());
            editionImageView.setPadding(padding, padding, padding, paddingBottom);
            editionImageView.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.main_medium));
        } else {
            editionImageView.setPadding(0, 0, 0, 0);
            editionImageView.setBackground(null);
        }
    }

    @Override
    public void bind(final EditionElement element) {
        super.bind(element);

        // Applied after super.bind so the selection style is set last on every bind, including for
        // recycled holders.
        this.selectEdition(element.shouldBeSelected);
    }

    public static LibraryModificationViewHolder newInstance(final ViewGroup parent, final Listener listener) {
        // The inflated layout must contain selection_imageview, or the constructor fails when it
        // sets that view's visibility.
        return new LibraryModificationViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.library_edition_list_item_layout), listener);
    }

    public interface Listener extends EditionViewHolder.EditionViewHolderListener {
        void userHasSelectedEdition(final int position);
    }


}
