package com.ei.webservice

import android.net.Uri
import com.ei.webservices.WebServiceResponse

/**
 * Response carrying a downloaded file's content Uri and its MIME type.
 */
open class FileDownloadResponse : WebServiceResponse() {
    //Uri for downloaded file stored in response.
    var fileUri: Uri? = null

    //MimeType of the downloaded file.
    var mimeType: String? = null
}
