/*
 * Footer entry that closes a keyword block. It holds the block's layout and type, compares by
 * layout, and can turn the layout into a menu entry.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.menu.MenuListContent;

public class BlockFooterItem extends ItemBase {
    public final KeywordBlockLayout blockLayout;
    private final BlockType type;

    public BlockFooterItem(KeywordBlockLayout blockLayout, BlockType type) {
        this.blockLayout = blockLayout;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Only blockLayout is compared, so footers of one layout but different types are equal.
        // Any other object is compared by identity.
        if (obj != null && obj instanceof BlockFooterItem) {
            return blockLayout.equals(((BlockFooterItem)obj).blockLayout);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Returns null when there is no layout. Otherwise the entry is built from the layout's title
     * and relative URL, with an empty first argument and null for the two middle ones.
     */
    public MenuListContent getMenu() {
        return blockLayout != null ? new MenuListContent("", blockLayout.getTitle(),null, null, blockLayout.getRelativeUrl()) : null;
    }

    public BlockType getType() {
        return this.type;
    }
}
