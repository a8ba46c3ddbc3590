package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import java.io.Serializable
import java.util.Date

/**
 * This lite version of the `Content` class can be used to display lists of
 * contents.
 */
class ContentLight(
    /**
     * The key that identifies the content.
     *
     * @see ContentBase.key
     */
    val key: String,
    /**
     * The URL of the page of this content on the server.
     *
     * @see ContentBase.url
     */
    val url: String,
    /**
     * The (not very long) title of the article.
     *
     * @see Content.smallTitle
     */
    val title: String,
    /**
     * The headline of the article.
     *
     * @see ContentBase.headline
     */
    val headline: String?,
    /**
     * The first sentence of the article's body text.
     *
     * @see Content.previewText
     */
    val text: String?,
    /**
     * The main image of the article.
     *
     * @see Content.image
     */
    val image: Image?,
    /**
     * A list of images associated with this content.
     */
    val images: OptionalImages?,
    /**
     * The publication date of the article.
     *
     * @see Content.date
     */
    val date: Date,
    /**
     * If the content has been scheduled for publication, this parameter
     * indicates when to publish it on the application.
     */
    val publicationDate: Date?,
    /**
     * The number of times an article has been visited.
     *
     * @see ContentBase.numberOfViews
     */
    val views: Int,
    /**
     * `true` if the contents may be restricted by some
     * rules, `false` otherwise.
     *
     * @see ContentBase.isRestricted
     */
    val isRestrictedContent: Boolean,
    /**
     * The type of content offered on the application.
     *
     * @see ContentType
     */
    val type: ContentType,
    /**
     * The main keyword that defines this content.
     *
     * @see ContentBase.mainKeyword
     */
    val mainKeyword: Keyword,
    /**
     * The list of keywords defining this content.
     *
     * @see ContentBase.keywords
     */
    val keywords: List<Keyword>?,
    /**
     * The information available about a preconfigured folder.
     *
     * @see Folder
     */
    val folder: Folder?,
    /**
     * The style to apply to this content item.
     *
     * @see DisplayStyle
     */
    val displayStyle: DisplayStyle,
    /**
     * `true` if the live is ongoing;
     * `false` otherwise.
     */
    val isOngoingLive: Boolean
) : Serializable {
    /**
     * Same as the primary constructor, with displayStyle fixed to DEFAULT. An item that needs
     * ALTERNATE must go through the primary one.
     */
    constructor(
        /**
         * The key that identifies the content.
         *
         * @see ContentBase.key
         */
        key: String,
        /**
         * The URL of the page of this content on the server.
         *
         * @see ContentBase.url
         */
        url: String,
        /**
         * The (not very long) title of the article.
         *
         * @see Content.smallTitle
         */
        title: String,
        /**
         * The headline of the article.
         *
         * @see ContentBase.headline
         */
        headline: String?,
        /**
         * The first sentence of the article's body text.
         *
         * @see Content.previewText
         */
        text: String?,
        /**
         * The main image of the article.
         *
         * @see Content.image
         */
        image: Image?,
        /**
         * A list of images associated with this content.
         */
        images: OptionalImages?,
        /**
         * The publication date of the article.
         *
         * @see Content.date
         */
        date: Date,
        /**
         * If the content has been scheduled for publication, this parameter
         * indicates when to publish it on the application.
         */
        publicationDate: Date?,
        /**
         * The number of times an article has been visited.
         *
         * @see ContentBase.numberOfViews
         */
        views: Int,
        /**
         * `true` if the contents may be restricted by some
         * rules, `false` otherwise.
         *
         * @see ContentBase.isRestricted
         */
        isRestrictedContent: Boolean,
        /**
         * The type of content offered on the application.
         *
         * @see ContentType
         */
        type: ContentType,
        /**
         * The main keyword that defines this content.
         *
         * @see ContentBase.mainKeyword
         */
        mainKeyword: Keyword,
        /**
         * The list of keywords defining this content.
         *
         * @see ContentBase.keywords
         */
        keywords: List<Keyword>?,
        /**
         * The information available about a preconfigured folder.
         *
         * @see Folder
         */
        folder: Folder?,
        /**
         * `true` if the live is ongoing;
         * `false` otherwise.
         */
        isOngoingLive: Boolean
    ) : this(
        key = key,
        url = url,
        title = title,
        headline = headline,
        text = text,
        image = image,
        images = images,
        date = date,
        publicationDate = publicationDate,
        views = views,
        isRestrictedContent = isRestrictedContent,
        type = type,
        mainKeyword = mainKeyword,
        keywords = keywords,
        folder = folder,
        displayStyle = DisplayStyle.DEFAULT,
        isOngoingLive = isOngoingLive
    )

    /**
     * @see com.e_i.presse.businessmodel.editorial.content.ContentBase.key
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ContentLight) {
            // Identity is the key alone, so two items that differ only in views, dates or
            // displayStyle are equal, and a set keeps just one of them.
            key == other.key
        } else {
            // Reference equality, so a ContentLight never equals a ContentBase with the same key;
            // this branch returns false.
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Consistent with equals, which compares nothing but the key.
        return key.hashCode()
    }

    /**
     * The available styles to display the content in a list.
     */
    enum class DisplayStyle {
        /**
         * The style the secondary constructor assigns. Java serialization stores enum constants by
         * name, so renaming one breaks reading instances serialized before.
         */
        DEFAULT,
        ALTERNATE
    }

    /**
     * Stores the information available about a preconfigured folder.
     *
     * @property items       A list of contents from a folder
     * @property readMoreUrl The URL that the view displays even if details about the folder are not
     * available locally.
     */
    class Folder(val items: List<ContentLight>, val readMoreUrl: String?) : Serializable {
        /**
         * Folder items are ContentLight objects that may hold a folder of their own, so
         * serializing one item writes the whole nested tree.
         */
        companion object {
            /**
             * Serialized folders depend on this value; changing it breaks reading them back.
             */
            private const val serialVersionUID = 6439530712341503691L
        }
    }

    /**
     * This optional list is used to manage images.
     * It may hold only a subset of the images of the article.
     * The real number of images in the article is given, so that we can display it in the view.
     *
     * @property numberOfImages The actual number of images in the article.
     * @property images         The optional list of images in the article.
     */
    class OptionalImages(val images: List<Image>, val numberOfImages: Int) : Serializable {
        /**
         * Nothing ties numberOfImages to images.size. With 3 images carried and numberOfImages 12,
         * a view can show a count of 12 while only 3 are available.
         */
        companion object {
            /**
             * Changing this value breaks reading back image lists serialized before.
             */
            private const val serialVersionUID = 3255956652651896136L
        }
    }

    companion object {
        /**
         * Changing this value makes items serialized earlier fail to deserialize, including those
         * nested in folders.
         */
        const val serialVersionUID: Long = 3952080084711697691L
    }
}
