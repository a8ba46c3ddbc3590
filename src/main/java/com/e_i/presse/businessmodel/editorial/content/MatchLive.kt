/*
 * MatchLive is a Live for a sports match and adds the local team, the visitor team and a
 * SportType. Its constructor forwards the live-specific values (state, location, dates, instants)
 * to Live, which in turn forwards the common values to ContentBase. This gives a three-level chain
 * in which each level stores only its own fields. Both teams and the sport type are non-null, so a
 * MatchLive cannot be built without them. SportType lists the six supported sports; any other
 * sport needs a new constant here.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.Team
import java.util.Date

/**
 * Class that represents the content of type MatchLive.
 */
class MatchLive(key: String, title: String, headline: String?, relativeUrl: String, url: String, author: String?, encodedGsocKey: String?, numberOfViews: Int, numberOfComments: Int, numberOfSigns: Int, areCommentsAllowed: Boolean, shouldAdsBeDisplayed: Boolean, hasUserAccessToContent: Boolean, creationDate: Date, modificationDate: Date?, mainKeyword: Keyword, dimensions: AnalyticsDimensions, pianoAnalyticProperties: PianoAnalyticProperties, keywords: List<Keyword>?, comments: List<Comment>?, relatedContents: List<ContentLight>?, standFirst: String?, images: List<Image>?, previewText: String?, previewImage: Image?, state: Live.LiveState, location: String?, startDate: Date?, endDate: Date?, instants: List<LiveInstant>?, val localTeam: Team, val visitorTeam: Team, val sportType: SportType, dfpTargeting: DfpTargeting, remainingContentToRead: Int, isRestricted: Boolean) : Live(key, title, headline, relativeUrl, url, author, encodedGsocKey, numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed, shouldAdsBeDisplayed, hasUserAccessToContent, creationDate, modificationDate, mainKeyword, dimensions, pianoAnalyticProperties, keywords, comments, relatedContents, standFirst, images, previewText, previewImage, state, location, startDate, endDate, instants, dfpTargeting, remainingContentToRead, isRestricted) {

    /**
     * Type of sport for the live match
     */
    enum class SportType {
        /**
         * Soccer
         */
        SOCCER,
        /**
         * Hockey
         */
        HOCKEY,
        /**
         * Handball
         */
        HANDBALL,
        /**
         * Basketball
         */
        BASKETBALL,
        /**
         * Volleyball
         */
        VOLLEYBALL,
        /**
         * Rugby
         */
        RUGBY
    }

    /**
     * This UID is separate from Live's own. Changing either one breaks reading stored MatchLive
     * instances, because serialization checks each class level's UID on its own.
     */
    companion object {

        /**
         * Serial UID
         */
        const val serialVersionUID = 6764905969912227479L
    }
}
