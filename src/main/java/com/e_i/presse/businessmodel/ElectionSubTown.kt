package com.e_i.presse.businessmodel

/**
 * Represent a town a user could select when he search his own election town.
 */
class ElectionSubTown(
    // Unique key that represent election
    val key: String,
    // Name of town
    val name: String,
    // List of targets
    val targets: List<String>
) {
    /**
     * Two sub towns are equal when their keys match, whatever their name or targets.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ElectionSubTown) {
            return this.key == other.key
        }
        return super.equals(other)
    }
}
