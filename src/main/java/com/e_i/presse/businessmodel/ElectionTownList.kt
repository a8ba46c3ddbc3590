package com.e_i.presse.businessmodel

/**
 * Represent a list of town a user could select when he search his own election town.
 */
class ElectionTownList(
        // Browsable by user
        val towns: List<ElectionTown>?,
        // User input filter
        val input: String
)
