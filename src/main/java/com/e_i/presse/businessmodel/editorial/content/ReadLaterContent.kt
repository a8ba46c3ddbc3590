/*
 * Records the read-later state of one content key together with the date of its last change. The
 * key is fixed, and the state and date change only together.
 */
package com.e_i.presse.businessmodel.editorial.content

import java.io.Serializable
import java.util.Date

class ReadLaterContent : Serializable {

    val key: String
    var state: ReadLaterState
        private set
    var date: Date
        private set

    constructor(key: String, state: ReadLaterState, date: Date) {
        this.key = key
        this.state = state
        this.date = date
    }

    /**
     * Sets both at once, so the date stays tied to the state it records.
     */
    fun setState(state: ReadLaterState, date: Date) {
        this.state = state
        this.date = date
    }

    companion object {
        private const val serialVersionUID = -4123281094198358092L
    }
}
