/*
 * Displays one downloaded edition in the library list: its title, prefixed with a subscribe icon
 * when restricted, its cover image and its capitalized publication date. A tap on the cover is
 * passed to a listener as the holder's adapter position. The adapter creates holders through
 * newInstance and then calls bind with each edition row; a recycled holder is bound again with a
 * new row.
 */
package com.e_i.presse.view.kiosk.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.ei.utils.StringUtils;

import java.lang.ref.WeakReference;

public class LibraryEditionViewHolder extends RecyclerView.ViewHolder {
    /**
     * The listener is held weakly, so the holder does not keep it from being collected; each use
     * must check get() for null.
     */
    protected WeakReference<EditionViewHolder.EditionViewHolderListener> listenerWeakReference;

    private CustomTextView titleTextView;

    protected ImageView editionImageView;

    private CustomTextView dateTextView;

    public LibraryEditionViewHolder(View itemView, EditionViewHolder.EditionViewHolderListener listener) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.edition_title_textview);
        editionImageView = itemView.findViewById(R.id.edition_imageview);
        dateTextView = itemView.findViewById(R.id.edition_date_textview);

        listenerWeakReference = new WeakReference<>(listener);

        editionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition can be -1 when the holder has left the adapter; the adapter
                // passes it on, and getEditionFromPosition in the view model returns null for a
                // negative position.
                if (listenerWeakReference.get() != null)
                    listenerWeakReference.get().userHasClickedOnDownloadButton(getAdapterPosition());
            }
        });
    }

    /**
     * A null edition leaves the views showing whatever an earlier bind set on this recycled
     * holder.
     */
    public void bind(final EditionElement edition) {
        if (edition != null) {
            if (edition.isRestricted) {
                // Restricted editions get the ic_subscribe drawable placed before the title text
                // instead of plain text.
                TextExtensionsKt._setImageBeforeText(titleTextView, R.drawable.ic_subscribe, edition.text, true);
            } else {
                titleTextView.setText(edition.text);
            }
            // The placeholder is shown while the image loads or when it cannot be loaded, and the
            // cover is fitted centered without cropping.
            ImageLoadingUtils.loadImageFromUrl(editionImageView, edition.imageUrl, R.drawable.sh_placeholder, ImageView.ScaleType.FIT_CENTER);
            // The title doubles as the cover's content description, because the cover is the
            // tappable element.
            editionImageView.setContentDescription(edition.text);
            dateTextView.setText(StringUtils.capitalizeFirstLetter(DateToStringUtils.getLightDateWithDayNameFormat(edition.publicationDate)));
        }
    }

    /**
     * Inflates library_edition_list_item_layout into the parent; the adapter passes itself as the
     * listener.
     */
    public static LibraryEditionViewHolder newInstance(ViewGroup parent, final EditionViewHolder.EditionViewHolderListener listener) {
        return new LibraryEditionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.library_edition_list_item_layout), listener);
    }
}
