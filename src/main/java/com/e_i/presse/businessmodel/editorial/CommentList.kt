/*
 * Pairs a list of comments with a total count, which defaults to zero.
 */
package com.e_i.presse.businessmodel.editorial

import com.e_i.presse.core.datasource.ListWithTotalSize

class CommentList(comments: List<Comment>, totalNumber: Int = 0) : ListWithTotalSize<Comment>(comments, totalNumber)
