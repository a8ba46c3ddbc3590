/*
 * Turns one JSON object that describes an in-app purchase page into an InAppPageInformation. Each
 * field is read only when it is present and not JSON null; otherwise it stays null. The theme
 * string is mapped onto a ProductTheme, with WHITE_RED as the fallback. The first product in the
 * list is marked selected before the object is built.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.purchase.ProductTheme
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class InAppPageInformationDeserializer : JsonDeserializer<InAppPageInformation> {
    /**
     * Returns null for a missing element, for JSON null and for anything that is not an object, so
     * a bad entry in the page list becomes a null element of that list.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): InAppPageInformation? {
        var information: InAppPageInformation? = null
        if (json != null && !json.isJsonNull) {
            if (json.isJsonObject) {
                val aResult = json.asJsonObject
                val utils = ParserUtils
                var title: String? = null
                var subtitle: String? = null
                var descriptions: MutableList<String>? = null
                var theme: ProductTheme? = null
                var end: Date? = null
                var promoteText: String? = null
                var image: String? = null
                var products: MutableList<Product>? = null
                if (utils.checkPresenceAndNotNullValue(aResult, TITLE_KEY)) {
                    title = aResult[TITLE_KEY].asString
                }
                if (utils.checkPresenceAndNotNullValue(aResult, SUBTITLE_KEY)) {
                    subtitle = aResult[SUBTITLE_KEY].asString
                }
                // Descriptions come as a JSON array, decoded through ParserUtils.deserializeList
                // with the Gson context and String as the element type.
                if (utils.checkPresenceAndNotNullValue(aResult, DESCRIPTION_KEY)) {
                    descriptions = utils.deserializeList(context, aResult[DESCRIPTION_KEY], String::class.java)
                }
                if (utils.checkPresenceAndNotNullValue(aResult, THEME_KEY)) {
                    theme = ProductTheme.WHITE_RED
                    // Any value not listed, for example "App_1" or "App_14", keeps the WHITE_RED
                    // set just above, while "App_3" gives RED.
                    when (aResult[THEME_KEY].asString) {
                        "App_2" -> theme = ProductTheme.WHITE_BLUE
                        "App_3" -> theme = ProductTheme.RED
                        "App_4" -> theme = ProductTheme.BLUE
                        "App_5" -> theme = ProductTheme.BLACK
                        "App_6" -> theme = ProductTheme.GREEN
                        "App_7" -> theme = ProductTheme.LUCK
                        "App_8" -> theme = ProductTheme.WINTER_SALES
                        "App_9" -> theme = ProductTheme.GIFT_CARD
                        "App_10" -> theme = ProductTheme.SUMMER
                        "App_11" -> theme = ProductTheme.BACK_TO_SCHOOL
                        "App_12" -> theme = ProductTheme.FLASH_SALES
                        "App_13" -> theme = ProductTheme.CHRISTMAS
                        // unknown keys => WHITE_RED as default
                    }
                } else {
                    // A missing or null theme also falls back to WHITE_RED, so theme is never null
                    // in the built object.
                    theme = ProductTheme.WHITE_RED
                }
                if (utils.checkPresenceAndNotNullValue(aResult, END_KEY)) {
                    // The end date goes through parseDate, not the parseDateWithTime that
                    // PurchaseOrderDeserializer uses.
                    end = utils.parseDate(aResult[END_KEY].asString)
                }
                if (utils.checkPresenceAndNotNullValue(aResult, PROMOTE_TEXT_KEY)) {
                    promoteText = aResult[PROMOTE_TEXT_KEY].asString
                }
                if (utils.checkPresenceAndNotNullValue(aResult, IMAGE_KEY)) {

                    image = aResult[IMAGE_KEY].asString
                }
                if (utils.checkPresenceAndNotNullValue(aResult, PRODUCTS_KEY)) {

                  products = utils.deserializeList(context, aResult[PRODUCTS_KEY], Product::class.java)
                }
                // Only the first product is flagged selected, by changing that Product in place;
                // an absent or empty list leaves nothing selected. For three products,
                // products[0].selected becomes true and the other two keep whatever decoding gave
                // them.
                if(products != null && products.isNotEmpty()) {
                    products[0].selected = true
                }
                // Every field except theme may be null here.
                information = InAppPageInformation(title, subtitle,  descriptions, theme, end, promoteText, image, products)
            }
        }
        return information
    }

    companion object {

        /**
         * JSON field names read from each page object.
         */
        private const val TITLE_KEY = "title"
        private const val SUBTITLE_KEY = "subtitle"
        private const val DESCRIPTION_KEY = "description"
        private const val THEME_KEY = "theme"
        private const val END_KEY = "end"
        private const val PROMOTE_TEXT_KEY = "promoteText"
        private const val IMAGE_KEY = "image"
        private const val PRODUCTS_KEY = "products"
    }
}
