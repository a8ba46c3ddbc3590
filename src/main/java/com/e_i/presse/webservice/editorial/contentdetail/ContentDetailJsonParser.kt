/*
 * Builds the Gson instance that turns a content-detail payload into a ContentDetailResponse, whose
 * type argument is ContentBase. Each registered adapter takes over one model type. Nested objects
 * such as images, comments, keywords, components and live entries reach their own adapters when a
 * deserializer hands a sub-element back through its JsonDeserializationContext. getWSResponseClass
 * names the response class that pairs with this parser.
 */
package com.e_i.presse.webservice.editorial.contentdetail

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.Team
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.CommentDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ComponentDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ContentDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ImageDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.LiveInstantDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.RichLiveInstantDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.SurveyOptionDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.TeamDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ContentLightDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ContentDetailJsonParser : JsonParserBase<ContentDetailResponse>() {

    /**
     * registerTypeAdapter binds each deserializer to exactly that class, not to its subclasses, so
     * a field declared as a subtype of ContentBase or BaseComponent would not use these adapters.
     * ContentLight and DfpTargeting reuse deserializers from the content-list package.
     * RichLive.Instant and LiveInstant are distinct types with separate adapters.
     */
    override fun createGson(): Gson = GsonBuilder()
            .registerTypeAdapter(ContentBase::class.java, ContentDeserializer())
            .registerTypeAdapter(Image::class.java, ImageDeserializer())
            .registerTypeAdapter(Comment::class.java, CommentDeserializer())
            .registerTypeAdapter(ContentLight::class.java, ContentLightDeserializer())
            .registerTypeAdapter(Keyword::class.java, KeywordDeserializer())
            .registerTypeAdapter(BaseComponent::class.java, ComponentDeserializer())
            .registerTypeAdapter(SurveyOption::class.java, SurveyOptionDeserializer())
            .registerTypeAdapter(LiveInstant::class.java, LiveInstantDeserializer())
            .registerTypeAdapter(RichLive.Instant::class.java, RichLiveInstantDeserializer())
            .registerTypeAdapter(Team::class.java, TeamDeserializer())
            .registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
            .create()

    /**
     * Kotlin infers Class<ContentDetailResponse> here, and it must match the response type the
     * parser is declared with.
     */
    override fun getWSResponseClass() = ContentDetailResponse::class.java
}
