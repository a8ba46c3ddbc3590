/*
 * Block entry holding a list of content items; two such blocks are equal when their lists are
 * equal.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;

import java.util.List;

public class CustomBlockItem extends ItemBase {
    public final List<ContentLight> contentLights;

    public CustomBlockItem(List<ContentLight> contentLightList) {
        this.contentLights = contentLightList;
    }

    @Override
    public boolean equals(Object obj) {
        // Any subclass also matches, so a MagazineItem and a MediaGalleryItem with equal lists are
        // equal. The lists are compared element by element, in order.
        if (obj != null && obj instanceof CustomBlockItem) {
            return contentLights.equals(((CustomBlockItem) obj).contentLights);
        } else {
            return super.equals(obj);
        }
    }
}
