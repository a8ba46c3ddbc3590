/*
 * Response wrapper whose single type argument fixes the payload to ContentBase.
 */
package com.e_i.presse.webservice.editorial.contentdetail

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.core.webservice.JsonResponseBase

class ContentDetailResponse : JsonResponseBase<ContentBase>()
