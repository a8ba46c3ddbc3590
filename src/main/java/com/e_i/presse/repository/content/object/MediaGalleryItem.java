/*
 * CustomBlockItem subclass with no state of its own. It keeps the list-based equality, which also
 * matches other CustomBlockItem kinds.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;

import java.util.List;

public class MediaGalleryItem extends CustomBlockItem {
    public MediaGalleryItem(List<ContentLight> contentLightList) {
        super(contentLightList);
    }
}
