package com.ei.detail.form

import android.util.Base64

import com.ei.utils.FileUtils
import com.ei.webservice.RequestParameter

import java.io.Serializable
import java.util.UUID

import okhttp3.MediaType

/**
 * This class store a media in a base 64 format
 * Typical use as a helper to stock any media selected by the user
 * @param base64ImageData: the selected media in base 64
 * @param imageName: the name of the image
 * @param mediaType: the mime type of the image. Default is FileUtils.IMAGE_CONTENT_TYPE
 */
class MediaResult(
    val base64ImageData: ByteArray?,
    private val imageName: String?,
    val mediaType: MediaType? = FileUtils.IMAGE_CONTENT_TYPE
) : Serializable {

    companion object {
        /**
         * Null input gives null. Flag 0 is Base64.DEFAULT. Each call gets a new random UUID as its
         * name and the default media type.
         */
        fun fromBase64String(base64Image: String?): MediaResult? = base64Image?.run {
            val byteImage = Base64.decode(base64Image, 0)
            val imageName = UUID.randomUUID().toString()
            MediaResult(byteImage, imageName)
        }
    }

    fun toRequestParameter(name: String) = RequestParameter(name, mediaType, base64ImageData, imageName)

}
