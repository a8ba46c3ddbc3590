/*
 * Extends the shared ContentBase fields with three extra properties: an InstantList, a
 * liveInformations string and a list of summary components. InstantList holds an html string next
 * to the ordered Instant entries and can look one up by key. Each Instant carries its own key,
 * html and component list.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import java.util.Date

/**
 * The first twenty-eight parameters are handed unchanged and in the same order to ContentBase;
 * only the last three become properties of this class.
 */
class RichLive(
    key: String,
    title: String,
    headline: String?,
    relativeUrl: String,
    url: String,
    author: String?,
    encodedGsocKey: String?,
    numberOfViews: Int,
    numberOfComments: Int,
    numberOfSigns: Int,
    areCommentsAllowed: Boolean,
    shouldAdsBeDisplayed: Boolean,
    hasUserAccessToContent: Boolean,
    creationDate: Date,
    modificationDate: Date?,
    mainKeyword: Keyword,
    dimensions: AnalyticsDimensions,
    pianoAnalyticProperties: PianoAnalyticProperties,
    keywords: List<Keyword>?,
    comments: List<Comment>?,
    relatedContents: List<ContentLight>?,
    standFirst: String?,
    images: List<Image>?,
    previewText: String?,
    previewImage: Image?,
    dfpTargeting: DfpTargeting,
    remainingContentToRead: Int,
    isRestricted: Boolean,
    val instantList: InstantList,
    val liveInformations: String,
    val summaryComponents: List<BaseComponent>,
) : ContentBase(key, title, headline, relativeUrl, url, author, encodedGsocKey, numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed, shouldAdsBeDisplayed, hasUserAccessToContent, creationDate, modificationDate, mainKeyword, dimensions, pianoAnalyticProperties, keywords, comments, relatedContents, standFirst, images, previewText, previewImage, dfpTargeting, remainingContentToRead, isRestricted) {

    class InstantList (
        val html: String,
        val instants: List<Instant>) {

        /**
         * Scans instants from the start and returns the first entry whose key equals the argument,
         * so when keys repeat the later entries are never returned; an empty list or no match
         * gives null.
         */
        fun getInstantByKey(key: String): Instant? {
            for (instant in instants) {
                if (instant.key == key) {
                    return instant
                }
            }
            return null
        }

    }

    class Instant(
        val key: String,
        val html: String,
        val components: List<BaseComponent>)
}
