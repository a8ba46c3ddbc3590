/*
 * Serializable settings saying whether history is on and for which duration, each duration having
 * an integer value.
 */
package com.e_i.presse.businessmodel.editorial.history

import java.io.Serializable

class HistorySettings(val isActivated: Boolean, val duration: Duration) : Serializable {

    enum class Duration(val value: Int) {
        SHORT(1),
        LONG(2)
    }

    companion object {
        private const val serialVersionUID = -6366144467333567325L
    }
}
