/*
 * Turns one content-detail JSON object into the matching ContentBase subclass (Article, Gallery,
 * Video, Audio, RichContent, RichLive, Live or MatchLive, Survey), or null when it cannot.
 * deserialize first resolves the top-level "type". It then reads the fields every type shares from
 * the top level, the nested "comments" object and the nested "detail" object. Only after that does
 * a `when` read the type-specific values and build one model, provided that type's required values
 * are present. A final `when` returns the variable that belongs to the resolved type. The private
 * helpers map raw strings and sub-objects for the live types. No state is kept between calls.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.Article
import com.e_i.presse.businessmodel.editorial.content.Audio
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.content.Gallery
import com.e_i.presse.businessmodel.editorial.content.Live
import com.e_i.presse.businessmodel.editorial.content.MatchLive
import com.e_i.presse.businessmodel.editorial.content.RichContent
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.Survey
import com.e_i.presse.businessmodel.editorial.content.Video
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.Team
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.webservice.editorial.ContentParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

/**
 * Gson calls deserialize for ContentBase values. The class has no fields, so each call depends
 * only on its arguments and one instance can be reused.
 */
class ContentDeserializer: JsonDeserializer<ContentBase> {

    /**
     * JSON member names and enum string values used by deserialize and its helpers. A key that
     * appears twice with the same string is harmless because each lookup is made on a different
     * object: the top level, "comments" or "detail".
     */
    companion object {
        /**
         * Read from the top-level object. A null url drops the content for every type.
         */
        private const val URL_KEY = "url"
        /**
         * Top-level web URL. Every branch requires it to be non-null.
         */
        private const val WEB_URL_KEY  = "weburl"
        /**
         * Read from the "detail" object, not the top level. It is optional and passed through as
         * null when missing.
         */
        private const val PREVIEW_TEXT_KEY  = "preview"
        private const val TITLE_KEY  = "title"
        private const val HEADLINE_KEY  = "headline"
        /**
         * Read from "detail". It is optional for every type.
         */
        private const val STAND_FIRST_KEY  = "standfirst"
        /**
         * Read from "detail" as a list of Image. It is optional.
         */
        private const val IMAGES_KEY  = "images"
        /**
         * Read from "detail" as a single Image through ParserUtils.deserializeObject. It is
         * optional.
         */
        private const val PREVIEW_IMAGE_KEY  = "image"
        /**
         * Top-level discriminator passed to ContentParserUtils.getContentType. LIVE_TYPE_KEY uses
         * the same string but is read inside "detail".
         */
        private const val TYPE_KEY  = "type"
        /**
         * Top-level content identifier. Every type requires it, and RichLive additionally rejects
         * an empty string.
         */
        private const val KEY_KEY  = "key"
        /**
         * Top-level list deserialized as ContentLight elements. It is optional.
         */
        private const val RELATED_CONTENTS_KEY = "related"
        private const val AUTHOR_KEY = "author"
        private const val CREATION_DATE_KEY = "publication"
        /**
         * A missing or null value defaults to false. It is separate from RESTRICTED_KEY, which is
         * read independently.
         */
        private const val HAS_USER_ACCESS_TO_CONTENT = "authorized"
        /**
         * A missing value defaults to false. It is passed as the last constructor argument of
         * every type.
         */
        private const val RESTRICTED_KEY = "paid"
        /**
         * Parsed with asInt. A missing value gives 0.
         */
        private const val NUMBER_OF_SIGNS_KEY = "signs"
        /**
         * Read as a string and handed to the models unchanged. Nothing here interprets it.
         */
        private const val ENCODED_DATA_KEY = "gsoc"
        /**
         * Its first element becomes mainKeyword. An absent or empty list therefore drops the
         * content for every type.
         */
        private const val KEYWORDS_KEY = "keywords"
        /**
         * The object is deserialized and then normalize() is called on it before use.
         */
        private const val PIANO_PROPERTIES_KEY = "pianoProperties"
        /**
         * Read inside the "comments" object, not the top level.
         */
        private const val COMMENTS_LIST_KEY = "items"
        /**
         * Only used when its value is a JSON object. Any other shape leaves the comment count at 0
         * and the comment list null.
         */
        private const val COMMENTS_KEY = "comments"
        /**
         * The only boolean here that defaults to true. When the key is missing, ads are treated as
         * allowed.
         */
        private const val SHOULD_ADS_BE_DISPLAYED_KEY = "ads"
        /**
         * A missing value defaults to false.
         */
        private const val ARE_COMMENTS_ALLOWED_KEY = "commentable"
        /**
         * Optional. A missing value leaves modificationDate null without rejecting the content.
         */
        private const val MODIFICATION_DATE_KEY = "modification"
        /**
         * Parsed with asInt. A missing value gives 0.
         */
        private const val NUMBER_OF_VIEWS_KEY = "views"
        /**
         * Read inside "comments". The count is taken as sent, never computed from the size of the
         * items list.
         */
        private const val NUMBER_OF_COMMENTS_KEY = "nbItems"
        /**
         * Read from "detail". A missing value defaults to 0.
         */
        private const val REMAINING_READING_KEY = "remainingContent"

        /**
         * Read from "detail" only in the ARTICLE branch. An article without it is not built.
         */
        private const val ARTICLE_BODY_KEY = "body"
        /**
         * Shares the string "source" with VIDEO_SOURCE_URL_KEY. Each is read only in its own
         * branch, so they never conflict.
         */
        private const val AUDIO_URL_KEY = "source"

        /**
         * Read from "detail" for RICH_CONTENT as a list of BaseComponent. It is optional and may
         * be passed as null.
         */
        private const val RICH_CONTENT_COMPONENTS_KEY = "components"

        /**
         * A string in "detail". RichLive requires it to be non-empty.
         */
        private const val RICH_LIVE_LIVE_INFORMATIONS_KEY = "richLive"
        /**
         * List of BaseComponent in "detail". RichLive requires it to be non-null, though an empty
         * list is accepted.
         */
        private const val RICH_LIVE_SUMMARY_KEY = "summary"
        /**
         * Read by deserializeInstantList. It must be a non-empty string for an InstantList to be
         * produced.
         */
        private const val RICH_LIVE_INSTANT_LIST_KEY = "instantList"
        /**
         * Read by deserializeInstantList as a list of RichLive.Instant. LIVE_INSTANTS_KEY has the
         * same string but is parsed as LiveInstant in the LIVE branch.
         */
        private const val RICH_LIVE_INSTANTS_KEY = "instants"

        /**
         * Looked up inside "detail" for LIVE content. A sport name here makes the code try to
         * build a MatchLive.
         */
        private const val LIVE_TYPE_KEY = "type"
        /**
         * Optional location string for both Live and MatchLive.
         */
        private const val LIVE_LOCATION_KEY = "location"
        private const val LIVE_START_DATE_KEY = "start"
        private const val LIVE_END_DATE_KEY = "end"
        /**
         * Deserialized as Team. MatchLive is only built when both this and LIVE_LOCAL_TEAM_KEY
         * produce a non-null Team.
         */
        private const val LIVE_VISITOR_TEAM_KEY = "visitor"
        /**
         * Mapped by deserializeState. Any value other than the two recognised strings becomes
         * WAITING.
         */
        private const val LIVE_STATE_KEY = "state"
        private const val LIVE_LOCAL_TEAM_KEY = "local"
        private const val LIVE_INSTANTS_KEY = "instants"

        /**
         * Matched exactly and case-sensitively, so "terminated" becomes WAITING and not ENDED.
         */
        private const val LIVE_STATE_ENDED_VALUE = "Terminated"
        private const val LIVE_STATE_ONGOING_VALUE = "Processing"
        /**
         * A live whose detail type equals this value, or is empty or missing, is built as a plain
         * Live and never as a MatchLive.
         */
        private const val LIVE_TYPE_GENERIC_VALUE = "Generic"

        /**
         * Sport names matched exactly by deserializeSportType. Any other non-empty name, such as
         * "Basketball" with a lowercase b, falls through to SOCCER.
         */
        private const val MATCH_LIVE_SPORT_TYPE_HOCKEY_VALUE = "Hockey"
        private const val MATCH_LIVE_SPORT_TYPE_BASKETBALL_VALUE = "BasketBall"
        private const val MATCH_LIVE_SPORT_TYPE_HANDBALL_VALUE = "Handball"
        private const val MATCH_LIVE_SPORT_TYPE_RUGBY_VALUE = "Rugby"
        private const val MATCH_LIVE_SPORT_TYPE_VOLLEYBALl_VALUE = "VolleyBall"

        /**
         * Optional for Video and passed through as null when missing.
         */
        private const val VIDEO_PROVIDER_KEY = "provider"
        /**
         * Required for Video. Without it, no Video is built.
         */
        private const val VIDEO_SOURCE_URL_KEY = "source"

        /**
         * Survey flags are read from "detail". Each defaults to false when absent, and all stay
         * false when "detail" itself is missing.
         */
        private const val SURVEY_DISPLAY_RESULTS_KEY = "display"
        private const val SURVEY_IS_OPENED_KEY = "open"
        private const val SURVEY_IS_RESTRICTED_KEY = "protected"
        /**
         * Required for Survey as a non-null list of SurveyOption. An empty array still builds a
         * Survey.
         */
        private const val SURVEY_OPTIONS_KEY = "options"

        /**
         * Optional nested object holding the type-specific and preview fields. When it is missing,
         * every lookup on it is skipped.
         */
        private const val DETAILS_KEY = "detail"

        /**
         * Deserialized as DfpTargeting through the context. Every branch requires it, so content
         * without it is never built.
         */
        private const val DFP_KEY = "dfp"
        /**
         * Optional. A null result is replaced by a default AnalyticsDimensions() when the model is
         * constructed.
         */
        private const val DIMENSIONS_KEY = "dimensions"
    }

    /**
     * Builds the RichLive instant list from the "detail" object. It returns an InstantList only
     * when "instantList" is a non-empty string and "instants" deserializes to a non-null list. For
     * example, {"instantList":"", "instants":[]} yields null, and that null alone stops the
     * RichLive from being built.
     */
    private fun deserializeInstantList(context: JsonDeserializationContext?, jsonObject: JsonObject?): RichLive.InstantList? {
        if(jsonObject != null && !jsonObject.isJsonNull) {
            // Read as a string. An empty string is treated the same as a missing one by the check
            // further down.
            val instantList = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, RICH_LIVE_INSTANT_LIST_KEY)) jsonObject.get(
                RICH_LIVE_INSTANT_LIST_KEY).asString else null
            // The only caller passes the context that deserialize has already checked for null, so
            // `context!!` is reached with a non-null value.
            val instants = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, RICH_LIVE_INSTANTS_KEY)) ParserUtils.deserializeList(
                context!!, jsonObject.get(
                RICH_LIVE_INSTANTS_KEY), RichLive.Instant::class.java) else null

            // Unlike the id string, an empty instants list passes this check, because only null is
            // rejected.
            if(!instantList.isNullOrEmpty() && instants != null)
                return RichLive.InstantList(instantList, instants)
        }
        // Reached when the dictionary is null (the content had no "detail" object) or when either
        // part was missing.
        return null
    }

    /**
     * Maps a sport name to MatchLive.SportType by exact string match, with SOCCER as the fallback
     * for null and unknown names. The only caller passes a non-empty name other than "Generic", so
     * the null branch is not reached from this class. For example, "Rugby" gives RUGBY and
     * "Football" gives SOCCER.
     */
    private fun deserializeSportType(sportName: String?): MatchLive.SportType = when(sportName) {
        null -> MatchLive.SportType.SOCCER
        MATCH_LIVE_SPORT_TYPE_HOCKEY_VALUE -> MatchLive.SportType.HOCKEY
        MATCH_LIVE_SPORT_TYPE_BASKETBALL_VALUE -> MatchLive.SportType.BASKETBALL
        MATCH_LIVE_SPORT_TYPE_HANDBALL_VALUE -> MatchLive.SportType.HANDBALL
        MATCH_LIVE_SPORT_TYPE_RUGBY_VALUE -> MatchLive.SportType.RUGBY
        MATCH_LIVE_SPORT_TYPE_VOLLEYBALl_VALUE -> MatchLive.SportType.VOLLEYBALL
        else -> MatchLive.SportType.SOCCER
    }

    /**
     * Maps the live state string. "Processing" gives ONGOING, "Terminated" gives ENDED, and null
     * or any other value gives WAITING, so the function never fails.
     */
    private fun deserializeState(liveState: String?): Live.LiveState = when(liveState) {
        LIVE_STATE_ONGOING_VALUE -> Live.LiveState.ONGOING
        LIVE_STATE_ENDED_VALUE -> Live.LiveState.ENDED
        else -> Live.LiveState.WAITING
    }

    /**
     * Returns null instead of throwing in several cases: when the context is null, when json is
     * null, JsonNull or not an object, when the type is missing or UNKNOWN, and when the chosen
     * type lacks a required value. typeOfT is ignored. The concrete class comes from the JSON
     * "type" value, not from the requested type. A value of the wrong JSON shape can still make
     * Gson's asString, asInt or asBoolean throw.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentBase?
    {
        // The context is needed for every nested object and list. Without it, the method returns
        // null at the outermost level.
        if (context != null) {
            if (json != null && !json.isJsonNull) {

                // Arrays and primitives are not content and end at the `return null` after this
                // block.
                if (json.isJsonObject) {

                    val jsonObject = json.asJsonObject

                    // A missing or null "type" gives UNKNOWN directly. Otherwise the string is
                    // mapped by ContentParserUtils.getContentType.
                    val contentType = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)
                            )
                        ContentParserUtils.getContentType(jsonObject.get(TYPE_KEY).asString)
                    else
                        ContentType.UNKNOWN

                    // UNKNOWN returns null right away, before any other field is parsed.
                    if(contentType != ContentType.UNKNOWN) {

                        // The values from here to the "detail" block are shared by all types.
                        // contentKey, title, urlLink, webUrl, creationDate, mainKeyword and
                        // dfpTarget are required by every branch, and the rest are optional or
                        // have defaults.
                        val contentKey = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                KEY_KEY)) jsonObject.get(KEY_KEY).asString else null
                        val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY
                            )
                        ) jsonObject.get(TITLE_KEY).asString else null
                        // Optional. It is passed to the constructors as a possibly null value.
                        val headline = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                HEADLINE_KEY)) jsonObject.get(HEADLINE_KEY).asString
                        else null
                        val urlLink = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                URL_KEY
                            )
                        ) jsonObject.get(URL_KEY).asString else null
                        val webUrl = if (ParserUtils.checkPresenceAndNotNullValue(
                                jsonObject,
                                WEB_URL_KEY
                            )
                        ) jsonObject.get(WEB_URL_KEY).asString else null
                        // Optional author name. It is passed through as a possibly null value.
                        val authorName = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                AUTHOR_KEY)) jsonObject.get(
                            AUTHOR_KEY).asString else null
                        // Carried as an opaque string with no further parsing.
                        val encodedData = if (ParserUtils.checkPresenceAndNotNullValue(
                                jsonObject,
                                ENCODED_DATA_KEY
                            )
                        ) jsonObject.get(ENCODED_DATA_KEY).asString else null
                        // Defaults to 0 when missing or null. A non-numeric value makes Gson's
                        // asInt throw instead.
                        val views =
                            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_VIEWS_KEY
                                )
                            ) jsonObject.get(NUMBER_OF_VIEWS_KEY).asInt else 0
                        val numberOfSigns =
                            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_SIGNS_KEY
                                )
                            ) jsonObject.get(NUMBER_OF_SIGNS_KEY).asInt else 0
                        // Defaults to false, so comments are disabled unless the JSON enables
                        // them.
                        val areCommentsAllowed =
                            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ARE_COMMENTS_ALLOWED_KEY
                                )
                            ) jsonObject.get(ARE_COMMENTS_ALLOWED_KEY).asBoolean else false
                        // Defaults to true, which is the opposite of the other flags in this
                        // block.
                        val shouldAdsBeDisplayed =
                            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SHOULD_ADS_BE_DISPLAYED_KEY
                                )
                            ) jsonObject.get(SHOULD_ADS_BE_DISPLAYED_KEY).asBoolean else true
                        // Defaults to false when the value is missing.
                        val hasUserAccessToContent = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                HAS_USER_ACCESS_TO_CONTENT)
                        ) jsonObject.get(HAS_USER_ACCESS_TO_CONTENT).asBoolean else false
                        // Parsed through ParserUtils.parseDateWithTime. Every branch requires a
                        // non-null creationDate, so content with a missing publication value is
                        // never built.
                        val creationDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                CREATION_DATE_KEY)) ParserUtils.parseDateWithTime(
                            jsonObject.get(CREATION_DATE_KEY).asString) else null
                        // Optional. Parsed the same way as the creation date, but never required.
                        val modificationDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                MODIFICATION_DATE_KEY)) ParserUtils.parseDateWithTime(
                            jsonObject.get(MODIFICATION_DATE_KEY).asString) else null
                        // Deserialized through the context. A null here is replaced by
                        // AnalyticsDimensions() in each constructor call.
                        val dimensions =
                            if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIMENSIONS_KEY)
                                ) context.deserialize<AnalyticsDimensions>(
                                jsonObject.get(DIMENSIONS_KEY),
                                AnalyticsDimensions::class.java
                            ) else null
                        // normalize() runs only on a deserialized, non-null object. The fallback
                        // PianoAnalyticProperties() created at construction time is not passed
                        // through normalize().
                        val pianoProperties =
                            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PIANO_PROPERTIES_KEY)
                            ) context.deserialize<PianoAnalyticProperties>(jsonObject.get(
                                PIANO_PROPERTIES_KEY
                            ), PianoAnalyticProperties::class.java)
                                ?.also { it.normalize() } else null

                        // Parsed before mainKeyword because mainKeyword is taken from this list.
                        val keywords = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                KEYWORDS_KEY)) ParserUtils.deserializeList(context,
                            jsonObject.get(KEYWORDS_KEY), Keyword::class.java) else null
                        // Takes the first keyword. For example, keywords [A, B] give A, while an
                        // absent or empty list gives null, and that null rejects the content in
                        // every branch.
                        val mainKeyword = if(keywords != null && keywords.isNotEmpty()) {
                            keywords[0]
                        } else {
                            null
                        }

                        // These defaults stay in place when "comments" is missing or is not a JSON
                        // object.
                        var numberOfComments = 0
                        // Remains null unless the comments object contains an "items" value.
                        var comments: ArrayList<Comment>? = null

                        // The isJsonObject check means a "comments" value that is an array or a
                        // primitive is ignored instead of being cast.
                        if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, COMMENTS_KEY) && jsonObject.get(
                                COMMENTS_KEY).isJsonObject) {
                            val commentsDictionary = jsonObject.getAsJsonObject(COMMENTS_KEY)
                            // The count comes from nbItems as sent. For example, nbItems 42 with
                            // 10 items gives numberOfComments 42.
                            numberOfComments = if(ParserUtils.checkPresenceAndNotNullValue(
                                    commentsDictionary, NUMBER_OF_COMMENTS_KEY)) commentsDictionary.get(
                                NUMBER_OF_COMMENTS_KEY).asInt else 0
                            // Deserialized as a list of Comment. Its size is independent of
                            // numberOfComments.
                            comments = if(ParserUtils.checkPresenceAndNotNullValue(
                                    commentsDictionary, COMMENTS_LIST_KEY)) ParserUtils.deserializeList(
                                context, commentsDictionary.get(COMMENTS_LIST_KEY), Comment::class.java) else null
                        }
                        // Related content entries are deserialized as ContentLight, a light form
                        // of ContentBase, and the list is optional.
                        val lightContents = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                RELATED_CONTENTS_KEY)) ParserUtils.deserializeList(context,
                            jsonObject.get(RELATED_CONTENTS_KEY), ContentLight::class.java) else null

                        //---- detailed properties ----//

                        val detailDictionary = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                DETAILS_KEY)) jsonObject.getAsJsonObject(DETAILS_KEY) else null
                        // The "detail" lookup has no isJsonObject check, so when "detail" is
                        // present it must be a JSON object. The values read from it here are
                        // shared by all types, and all of them are optional.
                        val previewText = if (ParserUtils.checkPresenceAndNotNullValue(detailDictionary,
                                PREVIEW_TEXT_KEY)) detailDictionary!![PREVIEW_TEXT_KEY].asString else null
                        // A single Image deserialized through ParserUtils.deserializeObject
                        // instead of through the context directly.
                        val previewImage = if (ParserUtils.checkPresenceAndNotNullValue(detailDictionary,
                                PREVIEW_IMAGE_KEY)) ParserUtils.deserializeObject(context,
                            detailDictionary!![PREVIEW_IMAGE_KEY], Image::class.java) else null
                        val standFirst = if (ParserUtils.checkPresenceAndNotNullValue(detailDictionary,
                                STAND_FIRST_KEY)) detailDictionary!![STAND_FIRST_KEY].asString else null
                        // A list of Image. It is optional and may be null.
                        val images = if (ParserUtils.checkPresenceAndNotNullValue(detailDictionary,
                                IMAGES_KEY)) ParserUtils.deserializeList(context,
                            detailDictionary!![IMAGES_KEY], Image::class.java) else null
                        // Defaults to 0 when the value is missing or when there is no "detail"
                        // object.
                        val remainingReading = if (ParserUtils.checkPresenceAndNotNullValue(
                                detailDictionary,
                                REMAINING_READING_KEY
                            )
                        ) detailDictionary!![REMAINING_READING_KEY].asInt else 0

                        // Required by every branch. A missing "dfp" value makes the method return
                        // null whatever the type.
                        val dfpTarget = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                DFP_KEY
                            )
                        ) context.deserialize<DfpTargeting>(
                            jsonObject.get(DFP_KEY),
                            DfpTargeting::class.java
                        ) else null

                        // Defaults to false. It is passed to every model after remainingReading.
                        val restricted = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject,
                                RESTRICTED_KEY
                            )
                        ) jsonObject.get(RESTRICTED_KEY).asBoolean else false

                        // There is one slot per content type. Only the branch for contentType
                        // fills one, except LIVE, which may fill both matchLive and live.
                        var article: Article? = null
                        var video: Video? = null
                        var audio: Audio? = null
                        var gallery: Gallery? = null
                        var richContent: RichContent? = null
                        var richLive: RichLive? = null
                        var live: Live? = null
                        var matchLive: MatchLive? = null
                        var survey: Survey? = null

                        // Each branch reads its extra values from "detail" and builds a model only
                        // when every required value is non-null. Otherwise the slot stays null and
                        // the method returns null.
                        when(contentType) {

                            // An article also requires the "body" string from "detail".
                            ContentType.ARTICLE -> {
                                val bodyText = if (ParserUtils.checkPresenceAndNotNullValue(
                                        detailDictionary,
                                        ARTICLE_BODY_KEY
                                    )
                                ) detailDictionary!![ARTICLE_BODY_KEY].asString else null

                                // The shared required values plus bodyText. Smart casts let the
                                // constructor receive these values as non-null.
                                if(contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                        && mainKeyword != null && dfpTarget != null && bodyText != null) {
                                    // Arguments are positional, so their order must match the
                                    // Article constructor. Missing dimensions and Piano properties
                                    // are replaced by default instances.
                                    article = Article(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        bodyText,
                                        dfpTarget,
                                        remainingReading,
                                        restricted)
                                }
                            }

                            // A gallery needs only the shared required values. Its images come
                            // from the optional "images" list.
                            ContentType.GALLERY -> {
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null
                                ) {
                                    // The argument order matches the other models but without any
                                    // type-specific value before dfpTarget.
                                    gallery = Gallery(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }

                            // The video provider is optional.
                            ContentType.VIDEO -> {
                                val videoProvider = if (ParserUtils.checkPresenceAndNotNullValue(
                                        detailDictionary,
                                        VIDEO_PROVIDER_KEY
                                    )
                                ) detailDictionary!![VIDEO_PROVIDER_KEY].asString else null
                                val videoUrl = if (ParserUtils.checkPresenceAndNotNullValue(
                                        detailDictionary,
                                        VIDEO_SOURCE_URL_KEY
                                    )
                                ) detailDictionary!![VIDEO_SOURCE_URL_KEY].asString else null

                                // The source URL is required, but the provider is not.
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null && videoUrl != null
                                ) {
                                    // videoProvider and videoUrl sit between previewImage and
                                    // dfpTarget in the argument order.
                                    video = Video(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        videoProvider,
                                        videoUrl,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }

                            // Audio reads "source" from "detail", the same string a video uses.
                            ContentType.AUDIO -> {
                                val audioUrl = if (ParserUtils.checkPresenceAndNotNullValue(
                                        detailDictionary,
                                        AUDIO_URL_KEY
                                    )
                                ) detailDictionary!![AUDIO_URL_KEY].asString else null

                                // The audio URL is required in addition to the shared values.
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null && audioUrl != null
                                ) {
                                    audio = Audio(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        audioUrl,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }

                            // The components list is optional here, unlike the summary of a rich
                            // live.
                            ContentType.RICH_CONTENT -> {
                                val components = if (ParserUtils.checkPresenceAndNotNullValue(
                                        detailDictionary,
                                        RICH_CONTENT_COMPONENTS_KEY
                                    )
                                ) ParserUtils.deserializeList(context, detailDictionary!![RICH_CONTENT_COMPONENTS_KEY], BaseComponent::class.java)
                                else null

                                // The components list is not part of the required check, so a
                                // RichContent can be built with null components.
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null
                                ) {
                                    richContent = RichContent(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        components,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }

                            // A rich live has the strictest rules of any type. Besides the shared
                            // values, it needs a non-empty "richLive" string, a non-null summary
                            // list and an InstantList from deserializeInstantList.
                            ContentType.RICH_LIVE -> {
                                // Uses safe calls on detailDictionary instead of `!!`, so a
                                // missing "detail" gives null here.
                                val liveInformationsUrl = if(ParserUtils.checkPresenceAndNotNullValue(detailDictionary, RICH_LIVE_LIVE_INFORMATIONS_KEY))
                                    detailDictionary?.get(RICH_LIVE_LIVE_INFORMATIONS_KEY)?.asString
                                else
                                    null
                                val liveSummary = if(ParserUtils.checkPresenceAndNotNullValue(detailDictionary, RICH_LIVE_SUMMARY_KEY))
                                    // A list of BaseComponent. An empty array is accepted, but
                                    // null is not.
                                    ParserUtils.deserializeList(context, detailDictionary?.get(RICH_LIVE_SUMMARY_KEY), BaseComponent::class.java)
                                else
                                    null
                                // Returns null unless "instantList" is non-empty and "instants" is
                                // present.
                                val instants = deserializeInstantList(context, detailDictionary)

                                // contentKey, title and urlLink must also be non-empty, not just
                                // non-null. A title of "" would still build an Article but not a
                                // RichLive.
                                if(!contentKey.isNullOrEmpty() && !title.isNullOrEmpty() && !urlLink.isNullOrEmpty()
                                        && mainKeyword != null && webUrl != null && creationDate != null && dfpTarget != null
                                        && !liveInformationsUrl.isNullOrEmpty()
                                        && instants != null && liveSummary != null)

                                    // The condition above has already proved webUrl, creationDate
                                    // and dfpTarget non-null, so the `!!` operators in the
                                    // argument list cannot throw here. The three live-specific
                                    // values go last.
                                    richLive = RichLive(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl!!,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate!!,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        dfpTarget!!,
                                        remainingReading,
                                        restricted,
                                        instants,
                                        liveInformationsUrl,
                                        liveSummary)
                            }

                            // LIVE content may produce two models. A generic Live is built from
                            // the shared values, and a MatchLive is built when "detail" names a
                            // sport and both teams are present. The return statement prefers the
                            // MatchLive.
                            ContentType.LIVE -> {

                                // Defaults used when the content has no "detail" object. A generic
                                // Live can still be built in WAITING state with no dates or
                                // instants.
                                var liveState = Live.LiveState.WAITING
                                var location: String? = null
                                var startDate: Date? = null
                                var endDate: Date? = null
                                var liveInstants: ArrayList<LiveInstant>? = null

                                // Without "detail", the sport branch is skipped entirely, so only
                                // a generic Live can result.
                                if(detailDictionary != null) {
                                    // A missing state keeps WAITING. A present state is mapped by
                                    // deserializeState, which also gives WAITING for unrecognised
                                    // values.
                                    liveState = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            LIVE_STATE_KEY
                                        )
                                    ) deserializeState(detailDictionary.get(LIVE_STATE_KEY).asString)
                                    else Live.LiveState.WAITING

                                    // The location is optional and shared by Live and MatchLive.
                                    location = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            LIVE_LOCATION_KEY
                                        )
                                    ) detailDictionary.get(LIVE_LOCATION_KEY).asString else null
                                    // The start date is optional and parsed with the same helper
                                    // as the publication date.
                                    startDate = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            LIVE_START_DATE_KEY
                                        )
                                    ) ParserUtils.parseDateWithTime(detailDictionary.get(LIVE_START_DATE_KEY).asString) else null
                                    // The end date is optional and parsed the same way.
                                    endDate = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            LIVE_END_DATE_KEY
                                        )
                                    ) ParserUtils.parseDateWithTime(detailDictionary.get(LIVE_END_DATE_KEY).asString) else null
                                    // Parsed as LiveInstant, not as the RichLive.Instant type used
                                    // for rich lives.
                                    liveInstants = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            LIVE_INSTANTS_KEY
                                        )
                                    ) ParserUtils.deserializeList(context, detailDictionary.get(LIVE_INSTANTS_KEY), LiveInstant::class.java)
                                    else null

                                    // This "type" lives inside "detail" and names the sport,
                                    // unlike the top-level "type" that selected LIVE.
                                    val specificTypeString = if(ParserUtils.checkPresenceAndNotNullValue(detailDictionary, LIVE_TYPE_KEY))
                                        detailDictionary.get(LIVE_TYPE_KEY).asString
                                    else
                                        null
                                    // A null, empty or "Generic" value skips MatchLive. For
                                    // example, "Rugby" tries a RUGBY match, while "Generic" leads
                                    // only to the plain Live below.
                                    if(!specificTypeString.isNullOrEmpty() && specificTypeString != LIVE_TYPE_GENERIC_VALUE) {

                                        // The type string is non-empty here, so the null branch of
                                        // deserializeSportType is never taken.
                                        val matchType = deserializeSportType(specificTypeString)
                                        // Deserialized as Team. When it is missing, the MatchLive
                                        // is not built.
                                        val localTeam = if(ParserUtils.checkPresenceAndNotNullValue(detailDictionary, LIVE_LOCAL_TEAM_KEY))
                                            ParserUtils.deserializeObject(context, detailDictionary.get(LIVE_LOCAL_TEAM_KEY), Team::class.java)
                                        else
                                            null
                                        // The visitor team is required just like the local team.
                                        val visitorTeam = if(ParserUtils.checkPresenceAndNotNullValue(detailDictionary, LIVE_VISITOR_TEAM_KEY))
                                            ParserUtils.deserializeObject(context, detailDictionary.get(LIVE_VISITOR_TEAM_KEY), Team::class.java)
                                        else
                                            null

                                        // liveState has a non-null type, so its check always
                                        // passes. The deciding extra requirements are both teams.
                                        if(contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                            && mainKeyword != null && dfpTarget != null && liveState != null
                                            && localTeam != null && visitorTeam != null) {
                                            // The teams and sport type follow liveInstants in the
                                            // argument order. The shared values come first, as in
                                            // every other constructor call.
                                            matchLive = MatchLive(
                                                contentKey,
                                                title,
                                                headline,
                                                urlLink,
                                                webUrl,
                                                authorName,
                                                encodedData,
                                                views,
                                                numberOfComments,
                                                numberOfSigns,
                                                areCommentsAllowed,
                                                shouldAdsBeDisplayed,
                                                hasUserAccessToContent,
                                                creationDate,
                                                modificationDate,
                                                mainKeyword,
                                                dimensions ?: AnalyticsDimensions(),
                                                pianoProperties ?: PianoAnalyticProperties(),
                                                keywords,
                                                comments,
                                                lightContents,
                                                standFirst,
                                                images,
                                                previewText,
                                                previewImage,
                                                liveState,
                                                location,
                                                startDate,
                                                endDate,
                                                liveInstants,
                                                localTeam,
                                                visitorTeam,
                                                matchType,
                                                dfpTarget,
                                                remainingReading,
                                                restricted)
                                        }
                                    }
                                }

                                // This runs even after a MatchLive was built, and after one
                                // failed. For example, a "Rugby" live without a visitor team still
                                // returns this generic Live.
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null && liveState != null
                                ) {
                                    // The same arguments as MatchLive, without the teams and sport
                                    // type.
                                    live = Live(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        liveState,
                                        location,
                                        startDate,
                                        endDate,
                                        liveInstants,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }

                            // Survey flags default to false. The options list decides whether a
                            // survey is built at all.
                            ContentType.SURVEY -> {

                                var isOpened = false
                                var areResultsDisplayed = false
                                var isRestricted = false
                                var options: ArrayList<SurveyOption>? = null

                                // Without "detail", options stays null and no Survey is built.
                                if(detailDictionary != null) {
                                    // Whether voting is open. It defaults to false.
                                    isOpened = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            SURVEY_IS_OPENED_KEY
                                        )
                                    ) detailDictionary.get(SURVEY_IS_OPENED_KEY).asBoolean else false
                                    // Read from the "protected" key inside "detail". It is
                                    // separate from the top-level "paid" flag passed as
                                    // `restricted`.
                                    isRestricted = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            SURVEY_IS_RESTRICTED_KEY
                                        )
                                    ) detailDictionary.get(SURVEY_IS_RESTRICTED_KEY).asBoolean else false
                                    // Whether results are shown. It defaults to false.
                                    areResultsDisplayed = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            SURVEY_DISPLAY_RESULTS_KEY
                                        )
                                    ) detailDictionary.get(SURVEY_DISPLAY_RESULTS_KEY).asBoolean else false
                                    // Parsed as a list of SurveyOption. Only null is rejected.
                                    options = if (ParserUtils.checkPresenceAndNotNullValue(
                                            detailDictionary,
                                            SURVEY_OPTIONS_KEY
                                        )
                                    ) ParserUtils.deserializeList(context, detailDictionary.get(SURVEY_OPTIONS_KEY), SurveyOption::class.java)
                                    else null
                                }

                                // Options are required, but an empty list passes.
                                if (contentKey != null && title != null && urlLink != null && webUrl != null && creationDate != null
                                    && mainKeyword != null && dfpTarget != null && options != null
                                ) {
                                    // The three survey flags and the options follow previewImage
                                    // in the argument order.
                                    survey = Survey(
                                        contentKey,
                                        title,
                                        headline,
                                        urlLink,
                                        webUrl,
                                        authorName,
                                        encodedData,
                                        views,
                                        numberOfComments,
                                        numberOfSigns,
                                        areCommentsAllowed,
                                        shouldAdsBeDisplayed,
                                        hasUserAccessToContent,
                                        creationDate,
                                        modificationDate,
                                        mainKeyword,
                                        dimensions ?: AnalyticsDimensions(),
                                        pianoProperties ?: PianoAnalyticProperties(),
                                        keywords,
                                        comments,
                                        lightContents,
                                        standFirst,
                                        images,
                                        previewText,
                                        previewImage,
                                        isOpened,
                                        isRestricted,
                                        areResultsDisplayed,
                                        options,
                                        dfpTarget,
                                        remainingReading,
                                        restricted
                                    )
                                }
                            }
                            else -> {
                            }
                        }

                        // Picks the slot for contentType. Any type without its own branch above
                        // falls to `else` and returns null.
                        return when(contentType) {
                            ContentType.ARTICLE -> article
                            ContentType.VIDEO -> video
                            ContentType.AUDIO -> audio
                            ContentType.GALLERY -> gallery
                            ContentType.RICH_CONTENT -> richContent
                            ContentType.RICH_LIVE -> richLive
                            // a sport live takes precedence over the generic live
                            ContentType.LIVE -> matchLive ?: live
                            ContentType.SURVEY -> survey
                            else -> null
                        }
                    }
                    // Reached when the type is missing, null or maps to UNKNOWN.
                    return null
                }
                // Reached when json is an array or a primitive.
                return null
            }
            // Reached when json is null or JsonNull.
            return null
        }
        // Reached when Gson passed no context, since nested values cannot be deserialized without
        // it.
        return null
    }
}
