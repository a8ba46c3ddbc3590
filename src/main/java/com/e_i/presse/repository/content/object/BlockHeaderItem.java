/*
 * Header entry that opens a keyword block. It holds the block's layout and type and exposes the
 * layout's title.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;

public class BlockHeaderItem extends ItemBase {
    public final KeywordBlockLayout layout;
    private final BlockType type;

    public BlockHeaderItem(KeywordBlockLayout layout, BlockType type) {
        this.layout = layout;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the layout is compared, so the type is ignored. Anything that is not a header is
        // compared by identity.
        if (obj instanceof BlockHeaderItem) {
            return layout.equals(((BlockHeaderItem) obj).layout);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Requires a non-null layout, since the title is read from it directly.
     */
    public String getTitle() {
        return this.layout.getTitle();
    }

    public BlockType getType() {
        return this.type;
    }
}
