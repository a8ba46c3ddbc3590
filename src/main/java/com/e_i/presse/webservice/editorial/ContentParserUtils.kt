/*
 * Maps the content type strings sent by the editorial web services to the ContentType enum.
 * Comparison is exact and case-sensitive. Anything unmatched, empty or null becomes UNKNOWN, so
 * callers never get null but must handle UNKNOWN themselves.
 */
package com.e_i.presse.webservice.editorial

import com.e_i.presse.businessmodel.editorial.content.ContentType

object ContentParserUtils {

    private const val TYPE_ARTICLE_VALUE: String = "Article"
    /**
     * The server calls surveys "Poll", the only value whose text differs from its enum name beyond
     * case and underscores.
     */
    private const val TYPE_SURVEY_VALUE: String = "Poll"
    private const val TYPE_VIDEO_VALUE: String = "Video"
    private const val TYPE_AUDIO_VALUE: String = "Audio"
    private const val TYPE_GALLERY_VALUE: String = "Gallery"
    private const val TYPE_EXTERNAL_VALUE: String = "External"
    private const val TYPE_RICH_CONTENT_VALUE: String = "RichContent"
    private const val TYPE_LIVE_VALUE: String = "Live"
    private const val TYPE_RICH_LIVE_VALUE: String = "RichLive"

    fun getContentType(typeString: String?): ContentType
    {
        // The empty and null check only returns UNKNOWN early; for "" the when would also fall
        // through to UNKNOWN.
        return if (typeString != null && typeString.isNotEmpty())
        {
            when (typeString) {
                TYPE_ARTICLE_VALUE -> ContentType.ARTICLE
                TYPE_SURVEY_VALUE -> ContentType.SURVEY
                TYPE_VIDEO_VALUE -> ContentType.VIDEO
                TYPE_AUDIO_VALUE -> ContentType.AUDIO
                TYPE_RICH_CONTENT_VALUE -> ContentType.RICH_CONTENT
                TYPE_GALLERY_VALUE -> ContentType.GALLERY
                TYPE_EXTERNAL_VALUE -> ContentType.EXTERNAL
                TYPE_LIVE_VALUE -> ContentType.LIVE
                TYPE_RICH_LIVE_VALUE -> ContentType.RICH_LIVE
                else -> ContentType.UNKNOWN
            }
        }
        else
        {
            ContentType.UNKNOWN
        }

    }

}
