/*
 * Identifies a stream by id alone: equality and hash use only the id, so a subclass instance
 * equals a base entry with the same id.
 */
package com.ei.webservices.reactive

open class ReactiveStreamEntry(open val id: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReactiveStreamEntry) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        /**
         * Sentinel id for an untracked stream, which makes ReactiveStream bypass syncing.
         */
        const val NO_ID = "NO_ID"
    }
}
