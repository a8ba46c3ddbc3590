/*
 * Reply wrapper for the comment list, adding the available count that CommentListWebservice copies
 * into CommentList.totalSize.
 */
package com.e_i.presse.webservice.editorial.commentlist

import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.webservice.JsonResponseBase

class CommentListResponse : JsonResponseBase<CommentList>() {

    val available = 0
}
