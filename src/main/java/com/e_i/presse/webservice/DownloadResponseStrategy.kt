/*
 * Streams an HTTP response body into the file a DownloadWebserviceInterface names, 50 bytes per
 * read, and posts start, progress and end callbacks to the UI thread. A web service of any other
 * type gets no callbacks at all. Any exception, interruption included, cancels the call and
 * becomes a DownloadException passed to handleServiceFinish.
 */
package com.e_i.presse.webservice

import com.ei.utils.ThreadUtils
import com.ei.webservice.DealWithResponseStrategyInterface
import com.ei.webservice.WebService
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

enum class DownloadResponseStrategy : DealWithResponseStrategyInterface {
	DOWNLOAD {
		private val UPDATE_PROGRESS_FREQUENCY = 50   // The number of times the view is updated while a file is downloaded.
		private val NETWORK_BUFFER_SIZE = 50

		@Throws(Exception::class)
		override fun onResponse(webservice: WebService?, call: Call?, response: Response?) {

			if (webservice !is DownloadWebserviceInterface) {
				return
			}

			var inputStream: BufferedInputStream? = null
			var outputStream: FileOutputStream? = null
			var error: DownloadException? = null

			try {
				// The value is -1 when the header is missing or not an integer.
				val contentLength = response?.header("Content-Length")?.toIntOrNull() ?: -1
				val targetFile = File(webservice.filePath)

				//Create folder if it does not exists.
				targetFile.parentFile?.mkdirs()

				ThreadUtils.runOnUiThread { webservice.handleDownloadStart(contentLength.toLong()) }

				inputStream = response?.body?.byteStream()?.let { BufferedInputStream(it) }
				outputStream = FileOutputStream(targetFile)

				var totalBytesDownloaded = 0L
				val data = ByteArray(NETWORK_BUFFER_SIZE)
				var count = 0
				var counter = 0L
				while (!Thread.interrupted() && inputStream?.read(data)?.also { count = it } != -1) {
					totalBytesDownloaded += count
					outputStream.write(data, 0, count)

					// Progress is posted only when the integer step 50 * bytes / length rises; for
					// a 10,000-byte file, 200 bytes gives step 1, so updates come about every 2%.
					if (counter < UPDATE_PROGRESS_FREQUENCY * totalBytesDownloaded / contentLength) {
						counter = UPDATE_PROGRESS_FREQUENCY * totalBytesDownloaded / contentLength

						ThreadUtils.runOnUiThread { webservice.handleDownloadUpdate(totalBytesDownloaded.toLong(), contentLength.toLong()) }
					}
				}

				// count is -1 only when the stream ended; otherwise Thread.interrupted stopped the
				// loop, and the partial file is deleted.
				if (count == -1) {
					ThreadUtils.runOnUiThread { webservice.handleDownloadEnd() }
				} else {
					targetFile.delete()
					throw InterruptedException("download thread interrupted")
				}
			} catch (e: Exception) {

				call?.cancel()
				error = DownloadException(e)
			} finally {
				try {
					inputStream?.close()
				} catch (e: IOException) { /* this exception is ignored */
				}

				try {
					outputStream?.close()
				} catch (e: IOException) { /* this exception is ignored */
				}

				// Runs on the calling thread after both streams are closed, on success, failure
				// and interruption alike.
				webservice.handleServiceFinish(error != null, error)
			}
		}
	}
}
