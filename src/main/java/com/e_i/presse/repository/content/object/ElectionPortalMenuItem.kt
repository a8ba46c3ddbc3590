/*
 * A data-less menu row for the election portal; it equals only itself, and all instances share one
 * hash.
 */
package com.e_i.presse.repository.content.`object`

class ElectionPortalMenuItem : ItemBase() {
    override fun equals(other: Any?) = if (other is ElectionPortalMenuItem) this === other
    else super.equals(other)

    override fun hashCode() = ElectionPortalMenuItem::class.java.hashCode()
}
