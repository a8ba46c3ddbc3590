/*
 * Base of menu entries: each has a key, a title, optional start and end dates, and tag information
 * named after its title.
 */
package com.e_i.presse.businessmodel.menu

import java.io.Serializable
import java.util.Date

abstract class MenuBase : Serializable {
    val key: String
    val title: String
    val startDate: Date?
    val endDate: Date?

    val tagInformation : MenuTagInformation

    constructor(key: String, title: String, startDate: Date?, endDate: Date?) {
        this.key = key
        this.title = title
        this.startDate = startDate
        this.endDate = endDate
        this.tagInformation = MenuTagInformation(title)
    }

    /**
     * Each subclass decides whether to record the parent block name; MenuBlock calls this on each
     * of its menus.
     */
    internal abstract fun setTagInformationParentBlockName(blockName : String?)

    internal abstract fun setTagInformationParentFolderName(folderName : String?)

    class MenuTagInformation(val name : String){

        // The setters are internal, so only code in this module fills in the url and parent names.
        var url : String? = null
            internal set
        var parentBlockName : String? = null
            internal set

        var parentFolderName : String? = null
            internal set
    }

}
