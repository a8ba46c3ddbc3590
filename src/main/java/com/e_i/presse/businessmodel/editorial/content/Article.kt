/*
 * Represents a text article as a ContentBase subtype whose only addition is the body string. Every
 * other constructor argument passes unchanged to ContentBase.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import java.util.Date

/**
 * Arguments are forwarded by position in declaration order. Many share a type, such as the three
 * Int counters and the Boolean flags, so adding or reordering a parameter without mirroring the
 * super call would put values in the wrong fields with no compile error.
 */
class Article(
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
    val body: String,
    dfpTargeting: DfpTargeting,
    remainingContentToRead: Int,
    isRestricted: Boolean
) : ContentBase(
    key,
    title,
    headline,
    relativeUrl,
    url,
    author,
    encodedGsocKey,
    numberOfViews,
    numberOfComments,
    numberOfSigns,
    areCommentsAllowed,
    shouldAdsBeDisplayed,
    hasUserAccessToContent,
    creationDate,
    modificationDate,
    mainKeyword,
    dimensions,
    pianoAnalyticProperties,
    keywords,
    comments,
    relatedContents,
    standFirst,
    images,
    previewText,
    previewImage,
    dfpTargeting,
    remainingContentToRead,
    isRestricted
) {
    /**
     * As a companion const, this compiles to a static field on Article, where Java serialization
     * reads the class version. Changing it breaks reading previously serialized data.
     */
    companion object {
        const val serialVersionUID = -9160098402131649640L
    }
}
