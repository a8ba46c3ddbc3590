/*
 * Response wrapper whose payload is a list of keyword blocks, with wildcards suppressed so the
 * Java-side type stays List<KeywordBlockLayout>.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.JsonResponseBase

class KeywordBlockLayoutResponse : JsonResponseBase<@JvmSuppressWildcards List<KeywordBlockLayout>>()
