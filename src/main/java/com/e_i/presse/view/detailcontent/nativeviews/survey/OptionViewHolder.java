/*
 * Holds one selectable survey option row. The row shows the option's description with zoom-scaled
 * text and a selected state, and reports taps as the row's adapter position to a weakly held
 * listener. OptionsAdapter creates it through newInstance and supplies the selection flag on each
 * bind.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

class OptionViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void userHasClickedOnOption(int optionPosition);
    }

    /**
     * Held weakly so the holder does not keep the listener alive; once the listener is collected,
     * taps are silently dropped.
     */
    private final WeakReference<Listener> listenerReference;
    private CustomTextView titleTextView;

    private OptionViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listenerReference = new WeakReference<>(listener);
        this.titleTextView = itemView.findViewById(R.id.option_textview);
    }

    public void bind(OptionItem optionItem, boolean selected, float zoomLevel) {
        this.titleTextView.setText(optionItem.option.getDescription());
        this.titleTextView.setSelected(selected);
        // The click listener is replaced on every bind. It reads the adapter position at tap time,
        // so it reports the current position even if the row moved after binding; RecyclerView
        // returns NO_POSITION (-1) for a holder no longer tied to a position.
        this.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OptionViewHolder.this.listenerReference.get() != null) {
                    OptionViewHolder.this.listenerReference.get().userHasClickedOnOption(OptionViewHolder.this.getAdapterPosition());
                }
            }
        });
        this.titleTextView.setTextSizeWithZoom(zoomLevel);
    }

    public static OptionViewHolder newInstance(ViewGroup viewGroup, Listener listener) {
        View inflaterView = ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.survey_option_item_layout);
        return new OptionViewHolder(inflaterView, listener);
    }
}
