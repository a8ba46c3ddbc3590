/*
 * A Taboola widget row. Two rows are equal when they have the same widget index and home page
 * flag. It is never reported as a feed widget: isFeed always returns false.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.helpers.nativeads.taboola.TaboolaItem

class TaboolaAdItem(private val widgetIndex: Int, private val isHomepage: Boolean) : ItemBase(),
    TaboolaItem {
    override fun equals(other: Any?) =
        if (other is TaboolaAdItem) {
            other.index() == this.index() && other.isHomePage() == this.isHomePage()
        } else {
            super.equals(other)
        }

    override fun index() = widgetIndex

    override fun isFeed() = false

    override fun isHomePage() = isHomepage
}
