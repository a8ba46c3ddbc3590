package com.e_i.presse.businessmodel.editorial.content

/**
 * Defines all the types of content offered on the application.
 */
enum class ContentType(
    /**
     * The identifier of this type.
     */
    val value: Int
) {
    /**
     * Unknown content type.
     */
    UNKNOWN(0),
    /**
     * Content of type article.
     */
    ARTICLE(1),
    /**
     * Content of type audio.
     */
    AUDIO(2),
    /**
     * Content of type external link.
     */
    EXTERNAL(3),
    /**
     * Content of type gallery.
     */
    GALLERY(4),
    /**
     * Content of type live.
     */
    LIVE(5),
    /**
     * Content of type rich content.
     */
    RICH_CONTENT(6),
    /**
     * Content of type survey.
     */
    SURVEY(7),
    /**
     * Content of type video.
     */
    VIDEO(8),
    /**
     * Content of type rich live.
     */
    RICH_LIVE(9);
}
