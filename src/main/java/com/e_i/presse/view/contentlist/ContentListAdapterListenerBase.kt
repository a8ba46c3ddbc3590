package com.e_i.presse.view.contentlist

import com.e_i.presse.view.PagedListWithLoaderAdapterBase

/**
 * Interface comprising needed methods for ContentAdapters to give user interaction
 * information to a ContentAdapter.
 *
 */
interface ContentListAdapterListenerBase: PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {

    /**
     * User has clicked on an ListLink
     *
     * @param subPosition The module position relative to its list position
     * @param position The module position relative to the content list
     */
    fun userHasClickedOnListLink(subPosition : Int, position : Int)

    /**
     * User has clicked on a Content
     *
     * @param position the position of the clicked content
     */
    fun userHasClickedOnContent(position : Int)

    /**
     * User has clicked on a Taboola Content
     *
     * @param url the url of the clicked taboola content
     */
    fun userHasClickedOnTaboolaContent(url : String, isOrganic: Boolean)

    /**
     * User has clicked on read later button
     *
     * @param position the position of the clicked content
     */
    fun userHasClickedOnReadLaterButton(position: Int)

    /**
     * User has clicked on generic module button link
     *
     * @param moduleTitle The module title
     * @param buttonLabel The module button link label
     * @param buttonUrl The module button link url
     * @param moduleIndex The module index
     */
    fun userHasClickedOnGenericModule(moduleTitle: String?, buttonLabel: String?, buttonUrl: String?, moduleIndex: Int)

    /**
     * User has clicked on link
     *
     * @param url the clicked url
     */
    fun userHasClickedOnLink(url : String?)

    /**
     * User has clicked on a Libra link from an edition module
     *
     * @param editionRelativeBaseUrl libra pivot URL of edition
     */
    fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String)
}
