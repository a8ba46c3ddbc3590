/*
 * Requests one page of comments for a content key from the listcomment endpoint. After a
 * successful parse it forwards the CommentList to the listener. The page number and size are sent
 * as decimal strings, and the reply's available count becomes the list's totalSize, so the list
 * carries the total reported by the server beyond this page.
 */
package com.e_i.presse.webservice.editorial.commentlist

import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.datasource.ListWithTotalSize
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class CommentListWebservice(contentKey: String, pageNumber: Int, sizePerPage : Int) : JsonWebserviceBase<CommentList, CommentListResponse, CommentListJsonParser>("listcomment?")
{

    init {
        addParameter("objectId", contentKey)
        addParameter("pageNum", pageNumber.toString())
        addParameter("pageSize", sizePerPage.toString())
    }

    override fun getParser(): CommentListJsonParser {
        return CommentListJsonParser()
    }

    override fun handleParserSuccess(parser: CommentListJsonParser) {
        val result : CommentList? = parser.getWebServiceResponse().result
        // A reply with no result triggers no listener callback at all.
        if (result != null)
        {
            result.totalSize = parser.webServiceResponse.available
            // The cast requires the listener set for this call to be a WebServiceListenerBase2;
            // any other kind fails here with ClassCastException.
            val listener = listenerBase as WebServiceListenerBase2<CommentList>
            listener.resultParsed(result)
        }

    }


}
