/*
 * Holds a block's label, title, description, image, theme and call-to-action links as a
 * serializable value, with every field nullable and equality over all six fields.
 */
package com.e_i.presse.businessmodel.editorial.content.blocautoredac

import com.e_i.presse.businessmodel.editorial.Image

import java.io.Serializable

class BlocAutoRedacContent(
        val label: String?,
        val title: String?,
        val description: String?,
        val image: Image?,
        val theme: String?,
        val ctas: List<BlocAutoRedacCta>?) : Serializable {

    /**
     * Null or any other class gives false; ctas compares lists element by element in order using
     * BlocAutoRedacCta equality, so an empty list never equals null.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other?.javaClass != BlocAutoRedacContent::class.java -> false
            else -> {
                other as BlocAutoRedacContent
                label == other.label &&
                        title == other.title &&
                        description == other.description &&
                        image == other.image &&
                        theme == other.theme &&
                        ctas == other.ctas
            }
        }
    }

    override fun toString(): String {
        // Null string fields are printed inside quotes too, for example label='null'.
        return "BlocAutoRedacContent(label='$label', title='$title', description='$description', image=$image, theme='$theme', ctas=$ctas)"
    }

    companion object {
        const val serialVersionUID = 3952080084711697691L
    }
}
