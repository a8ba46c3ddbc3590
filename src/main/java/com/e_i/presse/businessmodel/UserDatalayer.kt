package com.e_i.presse.businessmodel

import java.io.Serializable
import java.util.Date

/**
 * Describes the user data layer
 */
class UserDatalayer(val xiti: Map<String, Any>?,
                    val ga: Map<String, String>?,
                    val oneSignalTags: Map<String, String>?,
                    val xitiId: String?, val weboramaId: String?,
                    val expirationDate: Date?) : Serializable
