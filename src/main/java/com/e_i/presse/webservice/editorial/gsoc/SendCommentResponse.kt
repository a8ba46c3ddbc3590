/*
 * Response wrapper for the comment call, whose payload is typed as a String.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.JsonResponseBase

class SendCommentResponse : JsonResponseBase<String>()
