/*
 * Base for named event histories. Each subclass object keeps up to 60 timestamped entries and
 * renders them newest first under its title.
 */
package com.ei.lifecycle.components

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

internal abstract class DiagnosisHelper() {

    /**
     * The capacity of 60 is what triggers the oldest-entry eviction in makeRoomAndOffer.
     */
    private val history = LinkedBlockingQueue<String>(
        60
    )

    fun addEventToHistory(event: String) {
        history.makeRoomAndOffer(event)
    }

    abstract val diagnosisTitle: String

    val timestampFormatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.FRANCE)

    val diagnosisAsString: String
        get() {
            return StringBuilder().apply {
                appendLine("----- $diagnosisTitle -----\n")
                // Reversing puts the newest event first, with a blank line between entries.
                appendLine(" ${history.reversed().joinToString("\n\n")} ")
            }.toString()
        }
}
