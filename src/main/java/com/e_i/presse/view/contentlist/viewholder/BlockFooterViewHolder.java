/*
 * Styles the "read more" footer at the end of a content block according to the block's type.
 * GALLERY and MAGAZINE blocks get a dark background with grey text, no separator and a grey-tinted
 * icon. Every other type uses the default text and alternate background colors and shows the
 * separator.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

public class BlockFooterViewHolder extends RecyclerView.ViewHolder {

    private CustomTextView textView;
    private ImageView imageView;
    private View separatorView;

    public BlockFooterViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.read_more_text_button);
        imageView = itemView.findViewById(R.id.imageview);
        separatorView = itemView.findViewById(R.id.separator);
    }

    public void bind(BlockType type) {
        int textColorId;
        int backgroundColorId;
        // Defaults to VISIBLE and is reassigned only for the dark types, so a recycled holder is
        // reset on each bind.
        int separatorVisibility = View.VISIBLE;

        switch (type) {
            case GALLERY:
            case MAGAZINE:
                textColorId = R.color.nobel_grey;
                backgroundColorId = R.color.nero_grey;
                separatorVisibility = View.GONE;
                break;
            default:
                textColorId = R.color.text;
                backgroundColorId = R.color.background_alt;
                break;
        }

        // Both colors are applied on every bind, so a holder reused for a different block type
        // takes on the new style.
        textView.setTextColor(itemView.getContext().getResources().getColor(textColorId));
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(backgroundColorId));
        // The icon is tinted with the same color resource as the text, so they always match; a
        // missing drawable skips the tint.
        if (imageView.getDrawable() != null && imageView.getContext() != null) {
            DrawableExtensionKt._tint(imageView.getDrawable(), imageView.getContext(), textColorId);
        }

        separatorView.setVisibility(separatorVisibility);
    }

    public static BlockFooterViewHolder newInstance(ViewGroup parent) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_by_block_block_view_more_layout);
        return new BlockFooterViewHolder(view);
    }
}
