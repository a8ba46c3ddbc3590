package com.e_i.presse.businessmodel

/**
 * Represent a town a user could select when he searches his own election town.
 */
class ElectionTown(
        // Name of town
        val name: String,
        // Postal code we can use to better identify town.
        val postalCode: String?,
        // Sub list town if exists
        val subTownList: List<ElectionSubTown>
) {
    /**
     * Equal when name and postal code both match. A null postal code only equals another null.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ElectionTown) {
            return this.name == other.name && this.postalCode == other.postalCode
        }
        return super.equals(other)
    }

    /**
     * Returns string for town names with town name first. name (postalCode)
     */
    fun toStringWithNameFirst(): String {
        // Null and empty postal codes both give the bare name, for example "Lyon" instead of "Lyon
        // (69000)".
        return if (postalCode.isNullOrEmpty()) {
            name
        } else {
            "$name ($postalCode)"
        }
    }

    /**
     * Returns string for town names with postal code first. postalCode - name
     */
    fun toStringWithPostalCodeFirst(): String {
        return if (postalCode.isNullOrEmpty()) {
            name
        } else {
            "$postalCode - $name"
        }
    }

    /**
     * Returns only the name, so towns that differ only by postal code print alike.
     */
    override fun toString(): String {
        return name
    }
}
