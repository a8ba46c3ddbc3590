/*
 * Custom page entry with an empty key and no dates; its parent-name setters do nothing.
 */
package com.e_i.presse.businessmodel.menu

class MenuCustomPage(title: String) : MenuBase("", title, null, null) {


    override fun setTagInformationParentBlockName(blockName: String?) {
    }
    override fun setTagInformationParentFolderName(folderName : String?){
    }

    companion object {
        const val serialVersionUID = -7528284728480425694L
    }
}
