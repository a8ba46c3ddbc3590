/*
 * Keyed place with display text.
 */
package com.e_i.presse.businessmodel.pso.`object`

class Location(
        val key: String,
        val code: String?,
        val label: String
) {
    override fun toString(): String {
        // Code "ABCDE" with label "Town" gives "Town (AB)"; a null code, or one of two characters
        // or fewer, shows the label alone.
        return if (code != null && code.length > 2)
            label + " (" + code.subSequence(0, 2) + ")"
        else
            label
    }
}
