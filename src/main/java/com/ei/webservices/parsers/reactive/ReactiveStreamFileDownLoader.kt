/*
 * Turns a downloaded file stream into a FileDownloadResponse delivered as an RxJava Single. parse
 * passes this object, the source and the headers to FileDownloadUtils.convertFile, then emits the
 * webServiceResponse field as it stands; parseWebServiceResponse is what fills that field with the
 * file URI, MIME type and a success code.
 */
package com.ei.webservices.parsers.reactive

import android.net.Uri
import com.ei.webservice.FileDownloadResponse
import com.ei.webservice.FileDownloadUtils
import com.ei.webservice.FileDownloader
import com.ei.webservice.exceptions.ParserException
import com.ei.webservice.json.FileParser
import com.ei.webservices.WebServiceResponse
import io.reactivex.Single
import okhttp3.Headers
import org.xml.sax.InputSource
import java.io.IOException

open class ReactiveStreamFileDownLoader(
    private val responseClass: Class<FileDownloadResponse>
) : FileParser<FileDownloadResponse>(),
    FileDownloader<FileDownloadResponse> {

    public override fun parse(source: InputSource, headers: Headers): Single<FileDownloadResponse> =
        Single.create { emitter ->
            try {
                FileDownloadUtils.convertFile(this, source, headers)
                emitter.onSuccess(webServiceResponse)
            } catch (e: Throwable) {
                // Any Throwable, errors included, reaches subscribers as a ParserException instead
                // of escaping the create block.
                emitter.onError(ParserException(e))
            }
        }

    @Throws(IOException::class)
    override fun parseWebServiceResponse(fileUri: Uri?, mimeType: String?) {
        // A null URI fails with an IOException that carries no message.
        if (fileUri == null) throw IOException()
        webServiceResponse = FileDownloadResponse().apply {
            // Setting 0 makes getReturnCode return it instead of falling back to status or
            // code_retour.
            returnCode = WebServiceResponse.SUCCESS_CODE
            this.fileUri = fileUri
            this.mimeType = mimeType
        }
    }

    override fun getWSResponseClass(): Class<FileDownloadResponse> = responseClass

    companion object {
        fun create(): ReactiveStreamFileDownLoader =
            ReactiveStreamFileDownLoader(FileDownloadResponse::class.java)
    }
}
