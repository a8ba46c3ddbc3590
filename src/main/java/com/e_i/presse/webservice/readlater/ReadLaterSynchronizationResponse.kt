/*
 * Response type whose typed content is a list of ReadLaterContent; @JvmSuppressWildcards keeps the
 * JVM type as List<ReadLaterContent> rather than a wildcard type.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.core.webservice.JsonResponseBase

class ReadLaterSynchronizationResponse : JsonResponseBase<@JvmSuppressWildcards List<ReadLaterContent>>()
