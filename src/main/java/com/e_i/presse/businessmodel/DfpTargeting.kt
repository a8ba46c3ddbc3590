/*
 * Serializable pairing of an ad unit with its key-value targeting map.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

class DfpTargeting(
        val targeting: HashMap<String, String>,
        val adUnit: String
        ) : Serializable {

    companion object {
        private const val serialVersionUID = 1405962288353110520L
    }
}
