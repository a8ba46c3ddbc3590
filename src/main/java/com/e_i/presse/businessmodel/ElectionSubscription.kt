/*
 * Selectable election subscription whose equality depends on its key alone.
 */
package com.e_i.presse.businessmodel

/**
 * Represent a subscription an user could select
 */
class ElectionSubscription(
        val key: String,
        val name: String,
        val electionKey: String,
        val channelList: List<String>
){
    override fun equals(other: Any?): Boolean {
        if (other is ElectionSubscription) {
            return this.key == other.key
        }
        // Other types and null reach Any's identity check, which fails.
        return super.equals(other)
    }
}
