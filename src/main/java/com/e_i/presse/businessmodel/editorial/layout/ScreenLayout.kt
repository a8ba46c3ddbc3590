/*
 * Wraps a screen's list of layout blocks in a serializable container that subclasses can extend.
 */
package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

open class ScreenLayout(val blocks: List<BlockLayoutBase>) : Serializable {
    companion object {
        const val serialVersionUID = -5791291676507969170L
    }
}
