/*
 * Front-page entry with an empty key and no dates; its tag url starts as "/" and setUrl replaces
 * it.
 */
package com.e_i.presse.businessmodel.menu

class MenuFrontPage(title: String) : MenuBase("", title, null, null) {

    init {
        this.tagInformation.url = "/"
    }

    fun setUrl(url : String){
        this.tagInformation.url = url
    }

    /**
     * Parent names passed through these setters are ignored.
     */
    override fun setTagInformationParentBlockName(blockName: String?) {
    }
    override fun setTagInformationParentFolderName(folderName : String?){
    }

    companion object {
        const val serialVersionUID = -8928552754371133437L
    }
}
