package com.e_i.presse.businessmodel.editorial.content

/**
 * Enum to specify gender of a [Entity]
 */
enum class Gender {
    /**
     * Male gender
     */
    MALE,
    /**
     * Female gender
     */
    FEMALE
}
