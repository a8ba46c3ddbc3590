/*
 * Header cell for a content block that uses the standard block header layout. It adds nothing to
 * the base class except the factory and the id of its title view.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

public class BlockHeaderViewHolder extends BlockHeaderViewHolderBase<BlockHeaderViewHolderBase.Listener> {

    private BlockHeaderViewHolder(View itemView, BlockHeaderViewHolderBase.Listener listener) {
        super(itemView, listener);
    }

    public static BlockHeaderViewHolder newInstance(ViewGroup parent, BlockHeaderViewHolderBase.Listener listener) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_by_block_block_header_layout);
        return new BlockHeaderViewHolder(view, listener);
    }

    /**
     * Called from the base constructor before this class's constructor body runs, so it must
     * return a constant.
     */
    @Override
    public int getTextViewId() {
        return R.id.block_title_textview;
    }
}
