package com.e_i.presse.core.datasource

/**
 * A list that also carries the total size of the underlying result.
 */
open class ListWithTotalSize<T : Any?>(items: List<T>?, var totalSize: Int) :
    ArrayList<T>(
        items?.toMutableList()
            ?: ArrayList<T>()
    )
