/*
 * Serializable base for blocks, holding the layout of the type given.
 */
package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

open class BlockBase<T : BlockLayoutBase>(val blockLayout: T) : Serializable {
    companion object {
        const val serialVersionUID = -7755054496853464553L
    }
}
