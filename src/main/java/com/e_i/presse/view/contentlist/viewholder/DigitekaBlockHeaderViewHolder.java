/*
 * Static header for the Digiteka block, reusing the block header layout with a fixed localized
 * title.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

public class DigitekaBlockHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The title is set once at construction and there is no bind method, so recycling the holder
     * never changes it.
     */
    public DigitekaBlockHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        CustomTextView title = itemView.findViewById(R.id.block_title_textview);
        title.setText(itemView.getContext().getString(R.string.contentblock_label_digiteka));
    }

    public static DigitekaBlockHeaderViewHolder newInstance(ViewGroup parent) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_by_block_block_header_layout);
        return new DigitekaBlockHeaderViewHolder(view);
    }
}
