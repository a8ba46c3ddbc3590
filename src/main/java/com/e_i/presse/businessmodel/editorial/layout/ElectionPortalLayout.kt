/*
 * A themed screen layout that is compared by key alone.
 */
package com.e_i.presse.businessmodel.editorial.layout

class ElectionPortalLayout : ThemedScreenLayout {

    constructor(key: String, title: String, url: String, blocks: List<BlockLayoutBase>) : super(key, title, url, blocks) {}
    /**
     * Rebuilds any themed layout as this type from its key, title, url and blocks.
     */
    constructor(layout: ThemedScreenLayout) : this(layout.key, layout.title, layout.url, layout.blocks)


    override fun equals(other: Any?): Boolean {
        return if (other is ElectionPortalLayout) {
            key == other.key
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // All instances share one hash, so key-equal objects always hash alike.
        return ElectionPortalLayout::class.java.hashCode()
    }
}
