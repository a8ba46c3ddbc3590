/*
 * Maps a JSON string naming a content type onto ContentTypeFilter. ALL is the fallback, so the
 * result is never null.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ContentTypeFilterDeserializer: JsonDeserializer<ContentTypeFilter> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentTypeFilter {
        // A missing or JSON null element gives ALL rather than null, which keeps the non-null
        // return type.
        if (json == null || json.isJsonNull) return ContentTypeFilter.ALL
        // Matching is exact and case-sensitive. "Poll" gives SURVEY and "RichContent" gives
        // RICH_CONTENT, while "poll" or any unlisted string gives ALL.
        return when (json.asString) {
            ARTICLE_VALUE -> ContentTypeFilter.ARTICLE
            VIDEO_VALUE -> ContentTypeFilter.VIDEO
            AUDIO_VALUE -> ContentTypeFilter.AUDIO
            GALLERY_VALUE -> ContentTypeFilter.GALLERY
            SURVEY_VALUE -> ContentTypeFilter.SURVEY
            LIVE_VALUE -> ContentTypeFilter.LIVE
            EXTERNAL_VALUE -> ContentTypeFilter.EXTERNAL
            RICH_CONTENT_VALUE -> ContentTypeFilter.RICH_CONTENT
            else -> ContentTypeFilter.ALL
        }
    }

    companion object {
        private const val ARTICLE_VALUE = "Article"
        private const val VIDEO_VALUE = "Video"
        private const val AUDIO_VALUE = "Audio"
        private const val RICH_CONTENT_VALUE = "RichContent"
        private const val SURVEY_VALUE = "Poll"
        private const val GALLERY_VALUE = "Gallery"
        private const val EXTERNAL_VALUE = "External"
        private const val LIVE_VALUE = "Live"
    }
}
