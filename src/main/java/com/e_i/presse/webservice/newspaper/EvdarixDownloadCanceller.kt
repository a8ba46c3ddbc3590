/*
 * Cancels a download through the base class, then deletes the file at archivePath and the one at
 * finalPath.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.utils.FileUtils
import com.e_i.presse.webservice.DownloadCanceller

class EvdarixDownloadCanceller(private val archivePath: String, private val finalPath: String) :
    DownloadCanceller() {
    override fun cancelDownload() {
        super.cancelDownload()
        FileUtils.deleteFile(archivePath)
        FileUtils.deleteFile(finalPath)
    }
}
