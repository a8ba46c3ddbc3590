package com.e_i.presse.businessmodel.pso.`object`

/**
 * A PSO category: its key and the label displayed.
 */
class Category(val key: String, val label: String) {
    override fun equals(other: Any?): Boolean =
            other is Category && key == other.key && label == other.label

    override fun toString(): String = label
}
