package com.e_i.presse.helpers.nativeads.taboola

/**
 *  interface used to initialize an item for taboola
 *
 *  @param isHomePage is the item the home page item
 *  @param isFeed is the item a feed item(at the bottom of detail content)
 *  @param index index used when it comes to determine the type of the item. For feed index is 0, 1 or 2
 * */
interface TaboolaItem {
    fun isHomePage(): Boolean
    fun isFeed(): Boolean
    /**
     * Also serves as the cache key in TaboolaLoaderHelper, so feed and widget items with the same
     * index share one slot.
     */
    fun index(): Int
}
