/*
 * Holds descriptive details about a named entity: image, texts, birth and death data, gender, last
 * update and extra links. Instances count as equal when every detail field matches, and hasData
 * reports whether any of the checked details is filled in. Only additionalLinks and hasContents
 * can be reassigned after construction.
 */
package com.e_i.presse.businessmodel.editorial.content

import java.util.Date

class EntityInfos(val name: String, val image: String?, val description: String?, val headline: String?, val headlineUrl: String?, val birthday: Date?, val placeOfBirth: String?, val death: Date?, val placeOfDeath: String?,
                  val gender: Gender?, val lastUpdate: Date?, var additionalLinks: List<EntityLink>?) {

    /**
     * Starts false; neither equals nor hasData reads it.
     */
    var hasContents: Boolean = false

    override fun equals(other: Any?): Boolean {
        // Neither name nor hasContents is compared, so two instances for differently named
        // entities with identical details are equal.
        if (other is EntityInfos) {
            // The is check above rules out null, so the !! below cannot throw.
            val infos = other as EntityInfos?

            return (lastUpdate == infos!!.lastUpdate && image == infos.image &&
                    description == infos.description && headline == infos.headline &&
                    headlineUrl == infos.headlineUrl && birthday == infos.birthday &&
                    placeOfBirth == infos.placeOfBirth && death == infos.death &&
                    placeOfDeath == infos.placeOfDeath && gender == infos.gender &&
                    additionalLinks == infos.additionalLinks)
        }
        // Reached for null or any other type; identity comparison with a non-EntityInfos is false.
        return super.equals(other)

    }

    /**
     * Returns false only when every listed field is null or empty (additionalLinks null or an
     * empty list); name, headlineUrl and gender are not checked, so an instance with only a gender
     * set reports no data.
     */
    fun hasData(): Boolean {
        if (image.isNullOrEmpty()
                && description.isNullOrEmpty()
                && headline.isNullOrEmpty()
                && this.birthday == null
                && this.placeOfBirth.isNullOrEmpty()
                && this.death == null
                && this.placeOfDeath.isNullOrEmpty()
                && this.lastUpdate == null
                && (this.additionalLinks == null || this.additionalLinks!!.isEmpty()))
            return false
        return true
    }
}
