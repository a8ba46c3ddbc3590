/*
 * Entry wrapping one keyword block layout. It equals another DigitekaItem exactly when their
 * layouts are equal.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;

public class DigitekaItem extends ItemBase {
    public final KeywordBlockLayout blockLayout;

    public DigitekaItem(KeywordBlockLayout blockLayout) {
        this.blockLayout = blockLayout;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a DigitekaItem is compared by identity through ItemBase.
        if (obj != null && obj instanceof DigitekaItem) {
            return blockLayout.equals(((DigitekaItem) obj).blockLayout);
        } else {
            return super.equals(obj);
        }
    }
}
