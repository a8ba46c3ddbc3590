/*
 * Menu entry that shows a list of layout blocks. The constructor builds one themed screen layout
 * from its key, title, URL and blocks. That layout decides equality and backs the election portal
 * view. The URL also goes into the tag information.
 */
package com.e_i.presse.businessmodel.menu

import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.ElectionPortalLayout
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout

import java.util.Date

class MenuListByBlock(
    key: String,
    title: String,
    val url: String,
    startDate: Date?,
    endDate: Date?,
    private val blocks: List<BlockLayoutBase>
) : MenuBase(key, title, startDate, endDate) {
    /**
     * Built once; property initializers run before the init block below.
     */
    val themedScreenLayout = ThemedScreenLayout(key, title, url, blocks)

    init {
        tagInformation.url = url
    }

    override fun equals(other: Any?): Boolean {
        if (other is MenuListByBlock) {
            return themedScreenLayout == other.themedScreenLayout
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Hashes the key only, while equals compares the layouts.
        return key.hashCode()
    }
    /**
     * Each call wraps the same themed layout in a new object.
     */
    fun getElectionPortalLayout() = ElectionPortalLayout(themedScreenLayout)


    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    companion object {
        const val serialVersionUID: Long = -7866353629706066704L
    }
}
