package com.ei.webservice

import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.ei.EIApplication
import com.ei.utils.Log
import com.ei.webservices.parsers.reactive.ReactiveStreamFileDownLoader
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.util.UUID
import okhttp3.Headers
import org.xml.sax.InputSource

class FileDownloadUtils {

    companion object {

        private const val IMAGE_TYPE = "image"
        //Helper set to determine file types which should be rendered.
        private val SUPPORTED_FILE_TYPE = hashSetOf(
            "application/pdf"
        )

        private val NETWORK_BUFFER_SIZE = 1024

        /**
         * Normally, filename should be available by looking at http header field "Content-Disposition".
         * If it is missing, a temporary filename is generated.
         * @param headers response headers
         * @return filename
         */
        private fun retrieveOrGenerateFilename(headers: Headers): String {
            //use custom header "Filename" if available
            var filename: String? = headers["Filename"]

            // A non-blank custom "Filename" header wins over Content-Disposition.
            if (filename != null && !filename.isBlank()) {
                return filename
            }

            val contentDisposition = headers["Content-Disposition"]
            if (contentDisposition != null && !TextUtils.isEmpty(contentDisposition)) {
                // Each ";"-separated item of Content-Disposition is parsed as a key=value pair.
                val items =
                    contentDisposition.split(";").dropLastWhile { it.isEmpty() }.toTypedArray() // Strings are [Content-Disposition: attachment,  filename="<filename>"]
                for (itemVal in items) {
                    // looping through each item and process the key value pair.
                    val keyValuePair =
                        itemVal.trim { it <= ' ' }.split("=").dropLastWhile { it.isEmpty() }
                            .toTypedArray() // split one more time based on "="
                    val key = keyValuePair[0].trim { it <= ' ' } // first one is the key.
                    // Only an item with exactly one "=" is used, so values containing "=" are
                    // skipped; a later filename item overrides an earlier one.
                    if (key == "filename" && keyValuePair.size == 2) { // do not handle the case that filename is empty in this moment
                        filename = keyValuePair[1].trim { it <= ' ' }.removeSurrounding("\"")
                    }
                }
            }

            if (filename == null || filename.isBlank()) {
                // No usable name gives a random one, e.g. "temp" followed by a UUID.
                filename = "temp" + UUID.randomUUID()
            }

            return filename
        }

        /**
         * Check the received server filename has right extension match with HTTP header mime-type,
         * if not append a right one.
         * @param filename
         * @param receivedMimeType
         * @return a right server filename
         */
        private fun validateFileExtension(
            filename: String,
            receivedMimeType: String
        ): String {


            // A dot at index 0 counts as no extension; otherwise everything after the last dot is
            // the extension.
            val existFileExtension =
                if (filename.indexOf(".") > 0) filename.substring(filename.lastIndexOf(".") + 1) else ""
            val currentMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                receivedMimeType
            )

            //no known extension for the received mime type
            if (TextUtils.isEmpty(currentMimeType)) return filename

            var serverFileName = filename
            if (existFileExtension != currentMimeType) {
                // With a trailing dot, only the extension is added, e.g. "report." becomes
                // "report.pdf".
                if (TextUtils.isEmpty(existFileExtension) && serverFileName.endsWith(".")) {
                    serverFileName += currentMimeType
                } else if (TextUtils.isEmpty(existFileExtension)) {
                    serverFileName = "$serverFileName.$currentMimeType"
                } else {
                    val checkedMimeType =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(existFileExtension)
                    // An extension that maps to a different MIME type is kept, and the right one
                    // is appended, e.g. "report.txt" becomes "report.txt.pdf".
                    if (checkedMimeType == null || checkedMimeType != receivedMimeType) {
                        serverFileName = "$serverFileName.$currentMimeType"
                    }
                }
            }
            return serverFileName
        }

        private fun isInsideFolder(file: File, folder: File): Boolean {
            val basePath = folder.canonicalPath
            val targetPath = file.canonicalPath
            // The separator is appended so that a sibling folder sharing the prefix does not
            // match; canonical paths resolve "..".
            return targetPath.startsWith(basePath + File.separator)
        }

        @Throws(Exception::class)
        fun convertFile(
            parser: ReactiveStreamFileDownLoader,
            source: InputSource,
            headers: Headers
        ) {
            var bis: BufferedInputStream? = null
            var fos: FileOutputStream? = null
            try {

                val mimeType = headers.getMimeType()
                val fileName = retrieveOrGenerateFilename(headers)

                val providerPath = EIApplication.getApplication().fileDownloadedProviderPath

                val serverFileName = if (providerPath.endsWith("/")) {
                    providerPath + fileName
                } else {
                    providerPath + "/" + fileName
                }

                val finalServerFileName = validateFileExtension(serverFileName, mimeType)

                val filesDir = EIApplication.getResourcesContext().filesDir
                val outputFile = File(filesDir, finalServerFileName)
                // Rejects server names that resolve outside the provider folder, e.g. through
                // "..".
                if (!isInsideFolder(outputFile, File(filesDir, providerPath))) {
                    throw IOException("Invalid download file name: $fileName")
                }
                //creates directories if don't exists
                outputFile.parentFile?.mkdirs()

                // Read response body using buffered stream
                bis = BufferedInputStream(source.byteStream)
                fos = FileOutputStream(outputFile)
                val buffer = ByteArray(NETWORK_BUFFER_SIZE)
                var read: Int
                // Interruption is checked after each 1024-byte chunk; breaking leaves read
                // different from -1.
                while ((bis.read(buffer).also { read = it }) != -1) {
                    fos.write(buffer, 0, read)
                    if (Thread.interrupted()) {
                        break
                    }
                }
                // Thread.interrupted() cleared the flag, so the exception reports the interruption
                // and the partial file is removed.
                if (read != -1) {
                    Log.i("Download interrupted")
                    //This means the download got interrupted, deleting the file in this case.
                    outputFile.delete()
                    throw InterruptedIOException("download thread interrupted")
                } else {
                    Log.i("Download complete")
                }
                try {
                    // Closed before the Uri goes to the parser so the content is complete; the
                    // close in finally then does nothing.
                    fos!!.close()
                } catch (e: IOException) {
                }


                // The Uri authority is the application package name.
                val fileUri = FileProvider.getUriForFile(
                    EIApplication.getResourcesContext(),
                    EIApplication.getApplication().packageName,
                    outputFile
                )

                parser.parseWebServiceResponse(fileUri, mimeType)
            } catch (e: Exception) {
                // Logged and rethrown so the caller still gets the failure.
                Log.e("Exception occurred: " + e.message)
                throw e
            } finally {
                try {
                    bis?.close()
                } catch (e: IOException) {
                }
                try {
                    fos?.close()
                } catch (e: IOException) {
                }
            }
        }

        @JvmStatic
        fun isResponseAFile(headers: Headers): Boolean {

            // An empty MIME type (no Content-Type) leaves only the attachment check.
            with(headers.getMimeType()){
                return SUPPORTED_FILE_TYPE.contains(this)
                        || this.startsWith(IMAGE_TYPE)
                        || headers.hasAttachment()
            }
        }


    }
}
