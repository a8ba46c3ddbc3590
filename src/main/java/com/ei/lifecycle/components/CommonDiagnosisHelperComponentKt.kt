/*
 * Helpers that build readable descriptions of activities and fragments, and that append
 * timestamped text to a bounded queue.
 */
@file:JvmName("CommonDiagnosisHelperComponentKt")

package com.ei.lifecycle.components

import android.app.Activity

import androidx.fragment.app.Fragment

import java.util.Date
import java.util.concurrent.LinkedBlockingQueue

private const val LIFECYCLE_REPORT_KEY = "LIFECYCLE EVENTS"
private const val QUEUE_SIZE = 60

/**
 * Classes implementing CommonDiagnosisHelperDescription supply their own text; other activities
 * are described by their class simple name and title.
 */
fun Activity.getVerboseDescription() = if (this is CommonDiagnosisHelperDescription) {
    diagnosisDescription
} else {
    "[${javaClass.simpleName}]\n\ttitle : [$title]"
}

/**
 * Drops the oldest entry when the queue is full, then adds the timestamped text.
 */
@Suppress("UNCHECKED_CAST")
fun <String> LinkedBlockingQueue<String>.makeRoomAndOffer(text: String?) {
    // A full queue gives up its oldest entry first. With a capacity of 60, the 61st event drops
    // the first one.
    if (remainingCapacity() == 0) {
        poll()
    }
    // The type parameter named String hides kotlin.String, so the text is cast back to it. The
    // timestamp always comes from CommonDiagnosisHelperObject's formatter.
    offer("${CommonDiagnosisHelperObject.timestampFormatter.format(Date())} $text" as String)
}

/**
 * A fragment that is not attached has a null activity, which appears as "null" in the text.
 */
internal fun Fragment.getVerboseDescription() = if (this is CommonDiagnosisHelperDescription) {
    diagnosisDescription
} else {
    "[${javaClass.simpleName}]\n\tactivity : ${activity?.getVerboseDescription()}"
}
