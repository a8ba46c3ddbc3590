/*
 * Holds a team's name, its current and global points and an optional logo as a serializable value.
 */
package com.e_i.presse.businessmodel.editorial.content.live

import com.e_i.presse.businessmodel.editorial.Image

import java.io.Serializable

class Team(val name: String,
           val currentPoints: Int,
           val globalPoints: Int,
           val logo: Image?) : Serializable {

    companion object {
        const val serialVersionUID = 3073014143092705055L
    }
}
