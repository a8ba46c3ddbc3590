/*
 * Describes a front page with its location, edition, url and blocks; equality uses only the key.
 */
package com.e_i.presse.businessmodel.editorial.layout

class FrontPageLayout(
    val key: String,
    val title: String,
    val isDefaultFrontPage: Boolean,
    val latitude: Double,
    val longitude: Double,
    blocks: List<BlockLayoutBase>,
    val edition: String?,
    val editionCode: String?,
    val url: String,
) : ScreenLayout(blocks) {

    companion object {
        const val serialVersionUID = -3793136752511072223L
    }

    /**
     * Equal keys do not prove equal content, so this also compares the block lists.
     */
    fun areBlocksTheSame(frontPageLayout: FrontPageLayout): Boolean {
        return this == frontPageLayout && blocks == frontPageLayout.blocks
    }

    override fun equals(other: Any?): Boolean {
        return if (other is FrontPageLayout) {
            key == other.key
        } else {
            super.equals(other)
        }
    }
}
