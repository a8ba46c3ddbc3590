/*
 * Summary event for lists, with dates and location as plain strings plus a premium flag.
 */
package com.e_i.presse.businessmodel.pso.`object`

class LeisureEventLight(
        val key: String,
        val url: String,
        val title: String,
        val description: String?,
        val image: Image?,
        val category: String,
        val dates: String,
        val location: String,
        val premium: Boolean
)
