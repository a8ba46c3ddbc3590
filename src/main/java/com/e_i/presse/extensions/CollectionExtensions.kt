package com.e_i.presse.extensions

import java.util.ArrayList

/**
 * Get [count] first elements if there is at least [count] elements in the collection,
 * return all elements if there is less than [count] elements,
 * return empty collection if list is empty or [count] equals 0.
 */
fun <T> Collection<T>._getFirstXElements(count: Int): Collection<T> {
    // Always a new list, never this collection itself.
    val returnList = ArrayList<T>()

    if(count == 0)
        return returnList

    for(element: T in this) {
        returnList.add(element)
        // Stops as soon as count elements are copied, so the rest of the collection is not
        // traversed.
        if(returnList.size >= count)
            return returnList
    }

    return returnList
}

/**
 * Checks if the provided [index] is within bounds for the current collection.
 */
fun <T> Collection<T>._indexExists(index: Int): Boolean {
    return (this.isNotEmpty() && index in 0 until this.size)
}
