package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import java.io.Serializable
import java.util.Date

/**
 * Base for full content. Identity is the key alone: two instances with the same key are equal
 * whatever their other fields or concrete subclass. No count or date is checked here.
 */
abstract class ContentBase(
    /**
     * The key that identifies the content.
     */
    val key: String,
    /**
     * The article title.
     */
    val title: String,
    /**
     * The article headline.
     */
    val headline: String?,
    /**
     * The relative URL of the page of this content on the server.
     */
    val relativeUrl: String,
    /**
     * The URL of the page of this content on the server.
     */
    val url: String,
    /**
     * The name of the author of the article.
     */
    val author: String?,
    /**
     * The encoded GSOC key of the article.
     */
    val encodedGsocKey: String?,
    /**
     * The number of times an article has been visited.
     */
    val numberOfViews: Int,
    /**
     * The number of comments published on this content.
     */
    val numberOfComments: Int,
    /**
     * The number of characters of the article.
     */
    val numberOfSigns: Int,
    /**
     * `true` if comments are allowed on this article;
     * `false` otherwise.
     */
    val areCommentsAllowed: Boolean,
    /**
     * `true` if commercial advertisements must be displayed;
     * `false` otherwise.
     */
    val shouldAdsBeDisplayed: Boolean,
    /**
     * `true` if the user has access to the content;
     * `false` otherwise.
     */
    val hasUserAccessToContent: Boolean,
    /**
     * The creation date of the article.
     */
    val creationDate: Date,
    /**
     * The last modification date of the article.
     */
    val modificationDate: Date?,
    /**
     * The main keyword that defines this content.
     */
    val mainKeyword: Keyword,
    /**
     * The data associated with dimensions of contents for analytics.
     */
    val dimensions: AnalyticsDimensions?,
    /**
     * Analytics properties used to tag the content.
     */
    val pianoAnalyticProperties: PianoAnalyticProperties?,
    /**
     * The list of keywords defining this content.
     */
    val keywords: List<Keyword>?,
    /**
     * The list of comments associated with this content.
     */
    val comments: List<Comment>?,
    /**
     * The list of (light) content related to this one.
     */
    val relatedContents: List<ContentLight>?,
    /**
     * More details about the content, following the `title`.
     */
    val standFirst: String?,
    /**
     * The list of image related to this content.
     */
    val images: List<Image>?,
    /**
     * The specific preview text, used for sharing.
     */
    val previewText: String?,
    /**
     * The specific preview image, used for sharing.
     */
    val previewImage: Image?,
    /**
     * The DFP targeting data.
     */
    val dfpTargeting: DfpTargeting?,
    /**
     * The number of content that the user can still read for free.
     */
    val remainingContentToRead: Int,
    /**
     * `true` if the contents may be restricted by some
     * rules, `false` otherwise.
     */
    val isRestricted: Boolean,
) : Serializable {
    /**
     * The date corresponding to the last time this article has been changed.
     */
    val lastDate: Date
        get() = if (modificationDate == null || creationDate.after(modificationDate)) {
            // Reached when there is no modification date or it precedes creation, so an earlier
            // modification date never wins.
            creationDate
        } else {
            // Also taken when both dates are equal, which gives the same instant.
            modificationDate
        }

    /**
     * @see com.e_i.presse.businessmodel.editorial.content.ContentBase.key
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ContentBase) {
            // Only the key is compared; titles, counts and dates are ignored, so an updated copy
            // equals the older one.
            key == other.key
        } else {
            // The fallback is reference equality, which cannot match an object that is not a
            // ContentBase, so this branch returns false.
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Must stay in line with equals. Hashing only the key, which cannot change after
        // construction, keeps instances findable in hash sets and maps.
        return key.hashCode()
    }

    companion object {
        /**
         * Changing this value makes instances serialized earlier fail to deserialize.
         */
        const val serialVersionUID: Long = 2019183888115196769L
    }
}
