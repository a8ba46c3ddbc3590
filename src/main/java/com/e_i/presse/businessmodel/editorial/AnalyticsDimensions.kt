/*
 * Serializable string-to-string map for analytics dimensions, adding nothing beyond HashMap.
 */
package com.e_i.presse.businessmodel.editorial

import java.util.HashMap

class AnalyticsDimensions : HashMap<String, String>() {
    companion object {
        private const val serialVersionUID = 4417881737052375062L
    }
}
