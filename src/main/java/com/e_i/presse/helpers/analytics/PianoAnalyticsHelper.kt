/*
 * Turns app screens, clicks, paywall and banner views, and in-app purchases into Piano Analytics
 * events, all through one tracker held by this singleton object. initialize must run first. It
 * configures the tracker, sets exempt as the default privacy mode and lists what that mode may
 * keep; only after that do the guards on tracker and isReady let events out. Public tag methods
 * build a map of property keys to values, often starting from a shared base map, and hand it to
 * tagScreen for page displays or to tagEvent and tagEvents for click, impression and e-commerce
 * events. Shared state links calls over time: the consent flag and stored user id decide when the
 * user id is set, notification properties wait for the next page display, and the cart id ties a
 * checkout to its purchase.
 */
package com.e_i.presse.helpers.analytics

import android.content.Context
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.utils.ContentUtils
import com.e_i.presse.view.utils.DateToStringUtils
import com.ei.utils.Log
import io.piano.analytics.Configuration
import io.piano.analytics.Event
import io.piano.analytics.PianoAnalytics
import java.util.Date
import java.util.UUID

/**
 * Declared as an object, so the tracker, consent flag, stored user id, cart id and pending
 * notification properties exist once per process and are shared by every caller of these methods.
 */
@Suppress("SpellCheckingInspection")
object PianoAnalyticsHelper {
    // region Contants
    const val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"

    /**
     * Property keys for the two page dimensions that setPageProperties writes. The kiosk promo
     * methods copy only these two keys out of the caller's properties and drop all others.
     */
    private const val PAGE_TYPE_DIMENSION_KEY = "dimension24"
    private const val MAIN_THEMATIC_DIMENSION_KEY = "dimension15"
    private const val NOTIFICATION_VAL_OPENING = "Notification Push"
    private const val STC_DEVICE_KEY = "stc/device"
    private const val EVENTS_KEY = "events_*"
    /**
     * Event names passed to tagEvent or tagEvents. A checkout sends add-to-cart and then cart
     * payment as one batch, and a purchase sends purchased and then transaction confirmation as
     * one batch, in that order.
     */
    private const val EVENT_TRANSACTION_CONFIRMED = "transaction.confirmation"
    private const val EVENT_CART_PAYMENT = "cart.payment"
    private const val EVENT_NAVIGATION = "click.navigation"
    private const val EVENT_ACTION = "click.action"
    private const val EVENT_PUBLISHER_CLICK = "publisher.click"
    private const val EVENT_PUBLISHER_DISPLAY = "publisher.impression"
    private const val EVENT_PAGE_DISPLAY = "page.display"
    private const val EVENT_PRODUCT_DISPLAY = "product.display"
    private const val EVENT_PRODUCT_ADD = "product.add_to_cart"
    private const val EVENT_PRODUCT_PURCHASED = "product.purchased"
    private const val EVENT_SEARCH_DISPLAY = "internal_search_result.display"
    private const val EVENT_SEARCH_CLICK = "internal_search_result.click"
    private const val EVENT_SWITCH_THEME = "switch.color_mode"
    private const val EVENT_SELFPROMOTION_CLICK = "self_promotion.click"
    private const val EVENT_SELFPROMOTION_DISPLAY = "self_promotion.impression"

    /**
     * Holds two %s slots that tagPdfReaderScreen fills with the edition code and then the
     * formatted edition date, giving /pdf/<code>/<date>.
     */
    private const val PDF_READER_SCREEN_URL_BASE = "/pdf/%s/%s"
    private const val EVDARIX_VAL_NAME = "Liseuse"
    private const val EVDARIX_PROP_ORIENTATION = "evdarix_page_orientation"
    private const val EVDARIX_PROP_EDITION = "evdarix_edition"
    private const val EVDARIX_PROP_RUBRIC = "evdarix_article_rubric"
    private const val EVDARIX_PROP_TITLE = "evdarix_article_title"
    private const val EVDARIX_PROP_PAGE_NUMBER = "evdarix_page_number"
    private const val EVDARIX_PROP_TOTAL_PAGE_NUMBER = "evdarix_edition_total_pages"
    private const val EVDARIX_PROP_DATE = "evdarix_parution_date"
    /**
     * Uses positional slots: slot 1 takes the page number and slot 2 the article title. Page 3
     * with title T therefore becomes P3 | T.
     */
    private const val EVDARIX_VAL_TITLE_BASE = "P%1\$s | %2\$s"

    private const val DIM15_VAL_LIBRA = "Libra"

    private const val CITY_SEARCH_SCREEN_URL = "/citylist"
    private const val DIM15_VAL_CITIES = "Communes"

    private const val CONNECTION_SCREEN_URL = "/e-services/Login"
    private const val CONNECTION_VAL_PASSWORD_FORGOTTEN = "Mot de passe oublié"
    private const val CONNECTION_VAL_LINK = "Lien"
    private const val CONNECTION_VAL_FACEBOOK = "connexion avec facebook"
    private const val CONNECTION_VAL_GOOGLE = "connexion avec google"
    private const val CONNECTION_VAL_BUTTON = "bouton"
    private const val CONNECTION_VAL_FORM = "envoi formulaire"
    private const val DIM24_VAL_CONNECTION = "Connexion"

    private const val OBITUARY_SCREEN_URL = "/avis-de-deces"

    private const val FUNERAL_SCREEN_URL = "/obseques"

    private const val DISPLAY_SETTINGS_SCREEN_URL = "/settings/affichage"
    private const val DIDOMI_SETTINGS_SCREEN_URL = "/settings/rgpd"
    private const val HISTORY_SETTINGS_SCREEN_URL = "/settings/historique"
    private const val FRONT_PAGE_SETTINGS_SCREEN_URL = "/settings/une"
    private const val KIOSK_EDITION_SETTINGS_SCREEN_URL = "/settings/edition_favorite"
    private const val NOTIFICATION_SETTINGS_SCREEN_URL = "/settings/notification"
    private const val SETTINGS_INAPP_SCREEN_URL = "/settings/achatinapp"
    private const val SETTINGS_SCREEN_URL = "/settings"
    /**
     * Has one %s slot filled with the election key, so key K gives the screen URL
     * /settings/elections/K.
     */
    private const val ELECTION_NOTIFICATION_SETTINGS_SCREEN_URL_BASE = "/settings/elections/%s"
    /**
     * Holds the same text as MENU_ITEM_VAL_SETTINGS. tagInAppSettingsScreen uses this constant
     * while the other settings screens use the menu one, so changing one alone makes the in-app
     * settings section differ from the others.
     */
    private const val DIM15_VAL_SETTINGS = "Reglage"

    private const val DIM15_VAL_PROFILE = "Espace client"
    private const val DIM15_VAL_CONNECTION = "E-services"
    private const val DIM24_VAL_LIBRA = "Liste avis"

    private const val PROFILE_SCREEN_URL = "/espace-client/accueil"

    private const val DIM15_VAL_PSO = "Pour Sortir"
    private const val DIM24_VAL_PSO = "Détail évènement"
    private const val DIM24_VAL_LIST = "Liste"

    private const val RATING_SCREEN_URL = "/rate"
    private const val DIM15_VAL_RATING = "Notation"

    private const val READ_LATER_SCREEN_URL = "/mes-articles-a-lire-plus-tard"
    private const val DIM15_VAL_READ_LATER = "A lire plus tard"

    private const val SEARCH_SCREEN_URL = "/recherche"
    private const val SEARCH_PROP_KEYWORD = "ise_keyword"
    private const val SEARCH_PROP_PAGE = "ise_page"
    private const val SEARCH_PROP_RANK = "ise_click_rank"
    private const val DIM15_VAL_SEARCH = "Recherche"

    private const val MYNEWS_SCREEN_URL = "/mesactus"
    private const val DIM15_VAL_MY_NEWS = "Mes actus"

    private const val KIOSK_SCREEN_URL = "/kiosk"
    private const val LIBRARY_SCREEN_URL = "/bibliotheque"
    private const val DIM15_VAL_KIOSK = "Kiosque"
    private const val DIM15_VAL_READER = "Liseuse"
    private const val DIM24_VAL_READER = "liseuse"

    private const val DIM15_VAL_MENU = "Menu"

    private const val INAPP_SCREEN_URL = "/nos-offres-abonnements-app"
    private const val INAPP_ACCOUNT_SCREEN_URL = "/nos-offres-abonnements-app/compte"
    private const val DIM15_VAL_IN_APP_PURCHASE = "Achat InApp"

    // region Paywall

    private const val PAYWALL_VAL_NAME = "Paywall"
    /**
     * Click item types added to the paywall base map by the two paywall click methods.
     */
    private const val PAYWALL_VAL_CONNECTION = "je-me-connecte"
    private const val PAYWALL_VAL_ACQUISITION = "Acquisition"
    private const val PAYWALL_VAL_PRODUCT = "découvrez-nos-offres"
    /**
     * getPaywallBaseProperties uses this value as both creation and advertiser. The other paywall
     * base sets only an advertiser and leaves creation to its callers.
     */
    private const val PAYWALL_VAL_EI = "EuroInformation"
    private const val PAYWALL_VAL_POOOL = "Poool"

    // endregion

    // region RecollectionBanners

    private const val RECOLLECTION_VAL_NAME =
        "Consentement - Bandeau solution alternative"
    /**
     * Format values picked by the folded flag of getRecollectionBaseProperties.
     * tagRecollectionDisplay passes false, so a display is always reported with the unfolded
     * value.
     */
    private const val RECOLLECTION_VAL_FOLDED = "plié"
    private const val RECOLLECTION_VAL_UNFOLDED = "déplié"
    private const val RECOLLECTION_VAL_FOLD_BUTTON = "Pourquoi voyez-vous ce message"
    private const val RECOLLECTION_VAL_SUBSCRIBE_BUTTON = "Je m'abonne"
    private const val RECOLLECTION_VAL_CMP_BUTTON = "Modifiez vos choix"
    private const val RECOLLECTION_VAL_CONNECTION_BUTTON = "Connectez-vous"


    // endregion

    // region General

    const val PUBLICATION_DATE_DIMENSION_KEY = "dimension22"
    /**
     * Dimension keys that screen methods add to page properties: front page name in
     * tagContentListScreen, block count in tagMyNewsScreen and content count in
     * tagReadLaterScreen. The edition key is also set as a tracker property by setUserEdition.
     */
    private const val FRONT_PAGE_NAME_DIMENSION_KEY = "dimension35"
    private const val PROFILE_EDITION_DIMENSION_KEY = "dimension44"
    private const val MY_NEWS_SIZE_DIMENSION_KEY = "dimension36"
    private const val NUMBER_OF_CONTENTS_DIMENSION_KEY = "dimension41"


    // endregion

    // region PianoAnalytics common properties

    // Navigation
    private const val COMMON_PROP_CLICK = "click"
    private const val COMMON_PROP_PAGE = "page"
    private const val COMMON_PROP_PAGE_CHAPTER1 = "page_chapter1"
    private const val COMMON_PROP_PAGE_CHAPTER2 = "page_chapter2"
    /**
     * tagScreen fills this key from the screen URL only when no earlier step has set it, so a
     * value given by the caller or the user data layer is kept.
     */
    private const val COMMON_PROP_EVENT_URL = "event_url"
    private const val COMMON_PROP_CLICK_ITEM_DETAIL = "click_item_detail"
    private const val COMMON_PROP_CLICK_TEXT = "click_text"
    private const val COMMON_PROP_CLICK_URL = "click_url"
    private const val COMMON_PROP_GOAL_TYPE = "goal_type"
    private const val COMMON_PROP_CLICK_ITEM_TYPE = "click_item_type"
    private const val COMMON_PROP_CLICK_CHAPTER1 = "click_chapter1"
    private const val COMMON_PROP_CLICK_CHAPTER2 = "click_chapter2"
    private const val COMMON_PROP_COLOR_MODE = "color_mode"
    private const val COMMON_PROP_SOURCE_CAMPAIGN = "src_campaign"
    private const val COMMON_PROP_SOURCE_CREATION = "src_creation"
    private const val COMMON_PROP_SOURCE_MEDIUM = "src_medium"
    private const val COMMON_PROP_SOURCE_FORCE = "src_force"

    // Onsitead
    private const val ONSITEAD_PROP_TYPE = "onsitead_type"
    /**
     * Onsite ad property keys. Paywall and banner events use the publisher type, while the kiosk
     * promo and in-app messages use the self promotion type.
     */
    private const val ONSITEAD_PROP_CATEGORY = "onsitead_category"
    private const val ONSITEAD_PROP_CAMPAIGN = "onsitead_campaign"
    private const val ONSITEAD_PROP_ADVERTISER = "onsitead_advertiser"
    private const val ONSITEAD_PROP_CREATION = "onsitead_creation"
    private const val ONSITEAD_PROP_FORMAT = "onsitead_format"
    private const val ONSITEAD_PROP_VARIANT = "onsitead_variant"
    private const val ONSITEAD_VAL_PUBLISHER = "Publisher"
    private const val ONSITEAD_VAL_DATA = "Data"
    private const val ONSITEAD_VAL_SELFPROMOTION = "Self promotion"

    // Self promotion
    private const val IN_APP_MESSAGE_VAL_NAME = "Message In App"

    // Ecommerce
    private const val ECOMMERCE_PROP_CART_ID = "cart_id"
    /**
     * E-commerce keys. Cart keys go on the cart payment and transaction events, and product keys
     * go on product display, add-to-cart and purchased events.
     */
    private const val ECOMMERCE_PROP_CART_CURRENCY = "cart_currency"
    private const val ECOMMERCE_PROP_CART_PRICE = "cart_turnovertaxincluded"
    private const val ECOMMERCE_PROP_CART_PRICE_TAX_FREE = "cart_turnovertaxfree"
    private const val ECOMMERCE_PROP_CART_QUANTITY = "cart_quantity"
    private const val ECOMMERCE_PROP_CART_DISTINCT_QUANTITY = "cart_nbdistinctproduct"
    private const val ECOMMERCE_PROP_PRODUCT_PRICE = "product_pricetaxincluded"
    private const val ECOMMERCE_PROP_PRODUCT_ID = "product_id"
    private const val ECOMMERCE_PROP_PRODUCT = "product"
    private const val ECOMMERCE_PROP_PRODUCT_BRAND = "product_brand"
    private const val ECOMMERCE_PROP_PRODUCT_PRICE_TAX_FREE = "product_pricetaxfree"
    private const val ECOMMERCE_PROP_PRODUCT_CAT1 = "product_category1"
    private const val ECOMMERCE_PROP_PRODUCT_CAT2 = "product_category2"
    private const val ECOMMERCE_PROP_PRODUCT_CAT3 = "product_category3"
    private const val ECOMMERCE_PROP_PRODUCT_VARIANT = "product_variant"
    private const val ECOMMERCE_PROP_PRODUCT_DISCOUNT = "product_discount"
    private const val ECOMMERCE_PROP_PRODUCT_CURRENCY = "product_currency"
    private const val ECOMMERCE_PROP_PRODUCT_QUANTITY = "product_quantity"
    private const val ECOMMERCE_PROP_TRANSACTION_ID = "transaction_id"
    private const val ECOMMERCE_PROP_TRANSACTION_PAYMENT_MODE = "payment_mode"
    private const val ECOMMERCE_PROP_PRODUCT_CART_CREATION = "product_cartcreation"
    private const val ECOMMERCE_VAL_PAYMENT_MODE = "In-app purchase"
    /**
     * This fixed quantity of one is written as cart quantity, distinct product count and product
     * quantity. Each cart tagged here therefore holds exactly one product.
     */
    private const val ECOMMERCE_VAL_QUANTITY = 1

    // endregion

    // region Actions

    // Action
    private const val IN_APP_PURCHASE_VAL_NAME = "Achat In App"
    private const val IN_APP_PURCHASE_VAL_OPEN_PRESENTATION = "Ouvrir presentation"

    // Generic module tag
    private const val GENERIC_MODULE_VAL_NAME = "Bloc autopromo redac"

    // Connection page
    private const val CONNECTION_VAL_NAME = "Se connecter"

    // Front page
    private const val HEADER_CONTENT_VAL_NAME = "clic affichage premier article"
    private const val HEADER_CONTENT_VAL_REGULAR = "chapo"
    private const val HEADER_CONTENT_VAL_MAIN = "article principal"
    private const val HEADER_CONTENT_VAL_FOLDER = "dossier"
    /**
     * Has one %s slot. tagFolderContentOpening fills it with the zero-based index plus one, so
     * index 0 gives lien 1.
     */
    private const val HEADER_CONTENT_VAL_FOLDER_ITEM_BASE = "lien %s"
    private const val HEADER_CONTENT_VAL_FOLDER_READ_MORE = "voir le dossier"
    private const val HEADER_CONTENT_VAL_FOLDER_READ_MORE_TEXT = "voir tout"

    // List links
    private const val LISTLINK_VAL_CLICK_NAME = "Clic Pictoliens"

    // Kiosk
    private const val KIOSK_PROMO_VAL_NAME = "Mise en avant du kiosque"
    private const val KIOSK_PROMO_VAL_SCROLL = "Scroll"
    private const val KIOSK_PROMO_VAL_SUBSCRIBER = "Abonné"
    private const val KIOSK_PROMO_VAL_NO_SUBSCRIBER = "Non abonné"

    // Tabbar
    private const val TAB_BAR_VAL_NAME = "Tabbar"
    /**
     * Click texts for the tab bar. Each is paired with a path below, except the headline, whose
     * path comes from the caller.
     */
    private const val TAB_BAR_VAl_HEADLINE = "A la une"
    private const val TAB_BAR_VAl_TIMELINE = "Fil Info"
    private const val TAB_BAR_VAl_MENU = "Menu"
    private const val TAB_BAR_VAl_KIOSK = "Journal"
    private const val TAB_BAR_VAl_MY_NEWS = "Mes Actus"
    private const val TAB_BAR_VAl_MENU_URL = "/menu"
    private const val TAB_BAR_VAl_KIOSK_URL = "/kiosk"
    private const val TAB_BAR_VAl_TIMELINE_URL = "/fil-info"
    private const val TAB_BAR_VAl_MY_NEWS_URL = "/mesactus"

    // Menu
    private const val MENU_ITEM_VAL_CLICK_NAME = "Clic Menu"
    private const val MENU_SCREEN_URL = "/menu"
    private const val MENU_ITEM_VAL_NAME = "Menu"
    private const val MENU_ITEM_VAL_LAST_CONTENT = "derniers contenus"
    private const val MENU_ITEM_VAL_LIST_CONTENT = "liste de contenus"
    private const val MENU_ITEM_VAL_LIST_BY_BLOCK = "rubrique"
    private const val MENU_ITEM_VAL_EXTERNAL_LINK = "lien externe"
    private const val MENU_ITEM_VAL_HIGHLIGHTED = "format specifique"
    private const val MENU_ITEM_VAL_EDITION = "edition"
    private const val MENU_ITEM_VAL_CONNECTION = "Se connecter"
    private const val MENU_ITEM_VAL_LOG_OUT = "Se deconnecter"
    private const val MENU_ITEM_VAL_PROFILE = "Mon espace client"
    private const val MENU_ITEM_VAL_SETTINGS = "Reglage"
    private const val MENU_ITEM_VAL_LEGAL_INFORMATIONS = "Mentions légales"
    private const val MENU_ITEM_VAL_SUBSCRIBE = "S'abonner"
    private const val MENU_ITEM_VAL_SEARCH = "Rechercher un article"
    private const val MENU_ITEM_VAL_EDITION_DESELECTION_NAME = "Supprimer édition favorite"
    private const val MENU_ITEM_VAL_EDITION_SELECTION_NAME = "Choisir édition favorite"
    /**
     * Goal type added only to the edition selection action; deselection carries none.
     */
    private const val MENU_ITEM_VAL_GOAL_TYPE = "Secondary goals"
    private const val MENU_ITEM_VAL_UNFOLD = "Deplier"
    private const val MENU_ITEM_VAL_FOLD = "Plier"
    private const val MENU_ITEM_VAL_SWIPE_NAME = "Swipe"

    // Menu horizontal
    private const val MENU_HORIZONTAL_ITEM_VAL_NAME = "Menu horizontal"

    // User choose theme
    private const val THEME_VAL_AUTO = "no preference"
    /**
     * setColorMode sends only dark or light. tagUserChangeThemeSetting can also send the no
     * preference value.
     */
    private const val THEME_VAL_DARK = "dark"
    private const val THEME_VAL_LIGHT = "light"

    /**
     * Replaces a null or empty edition name in setUserEdition.
     */
    private const val USER_EDITION_VAL_DEFAULT = "Edition nationale"

    // endregion

    // region PianoAnalytics config

    private lateinit var tracker: PianoAnalytics
    /**
     * String forms of the library's privacy modes. They are passed to privacySetMode and used as
     * the mode lists of the privacy include calls in initialize.
     */
    private var PRIVACY_EXEMPT = PianoAnalytics.PrivacyVisitorMode.EXEMPT.stringValue()

    private var PRIVACY_OPTOUT = PianoAnalytics.PrivacyVisitorMode.OPTOUT.stringValue()
    private var PRIVACY_OPTINT = PianoAnalytics.PrivacyVisitorMode.OPTIN.stringValue()

    // cartId is used in ecommerce
    private var cartId: UUID? = null

    // notificationProperties is used for notification opening analytics
    private var notificationProperties: MutableMap<String, Any?>? = null

    /**
     * Becomes true only when initialize finishes every step. Together with the isInitialized check
     * it guards the tagging and user helpers, so their calls are dropped silently before setup or
     * after a failed setup.
     */
    private var isReady = false

    /**
     * The last id given to setUserXtId. It is kept so setXitiMode can apply it when consent is
     * granted later.
     */
    private var userXtId: String? = null
    /**
     * The last consent value from setXitiMode. setUserXtId applies a new id immediately only while
     * this is true.
     */
    private var userAuthorizedXiti = false

    // endregion

    // region PianoAnalytics configuration

    fun initialize(applicationContext: Context) {
        // Any exception from the library during setup is logged and leaves isReady false. Later
        // tag calls are then skipped rather than thrown.
        try {
            // getInstance takes the application context passed in, so one tracker instance serves
            // the whole app.
            tracker = PianoAnalytics.getInstance(applicationContext)

            // The collect domain and site come from ApplicationData. Exempt is the default mode,
            // so a visitor who has made no consent choice is tracked in exempt mode until
            // setXitiMode changes it.
            val configuration = Configuration
                .Builder()
                .withCollectDomain(ApplicationData.xitiCollectDomain)
                .withPrivacyDefaultMode(PRIVACY_EXEMPT)
                .withSite(ApplicationData.xitiSiteIdKey)
                .build()

            tracker.setConfiguration(configuration)

            // isReady is set before the privacy include calls. If one of them throws, the catch
            // resets it to false, so it stays true only when every step has succeeded.
            isReady = true

            // Allow visitor storage in exempt mode
            tracker.privacyIncludeStorageKey(
                PianoAnalytics.PrivacyStorageFeature.VISITOR,
                arrayOf(PRIVACY_EXEMPT)
            )

            // Keep device property for exempt and opt out users
            tracker.privacyIncludeProperty(STC_DEVICE_KEY, arrayOf(PRIVACY_EXEMPT, PRIVACY_OPTOUT))
            // Keep all events in exempt mode
            tracker.privacyIncludeEvent(EVENTS_KEY, arrayOf(PRIVACY_EXEMPT))
            // Keep color mode and user edition in exempt mode
            tracker.privacyIncludeProperties(
                arrayOf(COMMON_PROP_COLOR_MODE, PROFILE_EDITION_DIMENSION_KEY),
                arrayOf(PRIVACY_EXEMPT)
            )

        } catch (e: Exception) {
            Log.e(e)
            isReady = false
        }
    }

    /**
     * Picks the privacy mode from two flags. Opt-out wins and clears the user id; consent without
     * opt-out selects opt-in and re-applies the stored id; neither selects exempt and clears the
     * id. Authorized true with opt-out true still ends in opt-out. The tracker is called directly
     * here, so initialize must have run first.
     */
    fun setXitiMode(
        isXitiAuthorized: Boolean,
        isUserOptOut: Boolean
    ) {
        // The flag is stored before the branch so a later setUserXtId can decide whether to apply
        // a new id.
        userAuthorizedXiti = isXitiAuthorized

        if (isUserOptOut) {
            tracker.privacySetMode(PRIVACY_OPTOUT)
            clearXtId()
        } else {
            if (isXitiAuthorized) {
                tracker.privacySetMode(PRIVACY_OPTINT)
                setXtId(userXtId)
            } else {
                tracker.privacySetMode(PRIVACY_EXEMPT)
                clearXtId()
            }
        }
    }

    /**
     * Always stores the id. It applies the id right away only when consent was last recorded as
     * true; otherwise the id waits in userXtId until setXitiMode grants consent.
     */
    fun setUserXtId(
        xtId: String?
    ) {
        userXtId = xtId
        if (userAuthorizedXiti) {
            setXtId(xtId)
        }
    }

    /**
     * Deletes any current user first, then sets the new id only when it is non-null and non-empty.
     * A null or empty id therefore leaves no user set rather than keeping the old one.
     */
    private fun setXtId(
        xtId: String?
    ) {
        clearXtId()
        if (::tracker.isInitialized && isReady && !xtId.isNullOrEmpty()) {
            tracker.setUser(xtId)
        }
    }

    /**
     * Deletes the tracker's user only when the tracker exists and setup succeeded; otherwise it
     * does nothing.
     */
    private fun clearXtId() {
        if (::tracker.isInitialized && isReady) {
            tracker.deleteUser()
        }
    }

    /**
     * Calls privacyIncludeProperties with only a key list and no mode list. tagEvent and tagEvents
     * pass every property key of an event through here just before sending it.
     */
    private fun exemptDimensions(
        dimensions: Array<String>
    ) {
        if (::tracker.isInitialized && isReady) {
            tracker.privacyIncludeProperties(dimensions)
        }
    }

    /**
     * Sends only light or dark, with the third argument true so the property stays on the tracker
     * for later events. initialize lists this key as kept in exempt mode.
     */
    fun setColorMode(
        darkMode: Boolean
    ) {
        if (::tracker.isInitialized && isReady) {
            val colorMode = if (darkMode) THEME_VAL_DARK else THEME_VAL_LIGHT
            tracker.setProperty(COMMON_PROP_COLOR_MODE, colorMode, true)
        }
    }

    /**
     * A null or empty name is replaced by USER_EDITION_VAL_DEFAULT, so the edition property is
     * never sent blank. It is set with the same true flag as the color mode.
     */
    fun setUserEdition(
        editionName: String?
    ) {
        if (::tracker.isInitialized && isReady) {
            tracker.setProperty(
                PROFILE_EDITION_DIMENSION_KEY,
                if (editionName.isNullOrEmpty()) USER_EDITION_VAL_DEFAULT else editionName,
                true
            )
        }
    }

    // endregion

    // region Set default properties

    private fun setPageProperties(
        section: String,
        chapter1: String? = null,
        properties: PianoAnalyticProperties? = null
    ): PianoAnalyticProperties {
        // When the caller passes a map, the section and page type are written into that same
        // instance and it is returned. Otherwise a new PianoAnalyticProperties is created.
        val elements = properties ?: PianoAnalyticProperties()
        elements[MAIN_THEMATIC_DIMENSION_KEY] = section
        // A null chapter1 leaves any page type already in the given map untouched instead of
        // removing it.
        if (chapter1 != null) {
            elements[PAGE_TYPE_DIMENSION_KEY] = chapter1
        }
        return elements
    }

    // endregion

    // region Base properties

    private fun getCartProperties(tagInformation: Product.TagInformation): Map<String, Any?> {
        // Builds a new map on each call. The price is included both with and without tax, and the
        // quantity is fixed at one.
        val cartProperties = HashMap<String, Any?>()
        // Reads the shared cartId, so tagInAppProductCheckout creates a fresh id before building
        // this map, and the purchase reuses it.
        cartProperties[ECOMMERCE_PROP_CART_ID] = cartId as Any
        cartProperties[ECOMMERCE_PROP_CART_CURRENCY] = tagInformation.currency
        cartProperties[ECOMMERCE_PROP_CART_PRICE] = tagInformation.price
        cartProperties[ECOMMERCE_PROP_CART_PRICE_TAX_FREE] = tagInformation.priceTaxFree
        cartProperties[ECOMMERCE_PROP_CART_QUANTITY] = ECOMMERCE_VAL_QUANTITY
        cartProperties[ECOMMERCE_PROP_CART_DISTINCT_QUANTITY] = ECOMMERCE_VAL_QUANTITY
        return cartProperties
    }

    /**
     * Returns a new mutable map on each call. The e-commerce helpers can add cart and transaction
     * ids to it without affecting other events.
     */
    private fun getProductProperties(tagInformation: Product.TagInformation): MutableMap<String, Any?> {
        val productProperties = HashMap<String, Any?>()
        productProperties[ECOMMERCE_PROP_PRODUCT_ID] = tagInformation.id
        productProperties[ECOMMERCE_PROP_PRODUCT] = tagInformation.product
        productProperties[ECOMMERCE_PROP_PRODUCT_BRAND] = tagInformation.brand
        productProperties[ECOMMERCE_PROP_PRODUCT_PRICE] = tagInformation.price
        productProperties[ECOMMERCE_PROP_PRODUCT_PRICE_TAX_FREE] = tagInformation.priceTaxFree
        productProperties[ECOMMERCE_PROP_PRODUCT_CAT1] = tagInformation.category1
        productProperties[ECOMMERCE_PROP_PRODUCT_CAT2] = tagInformation.category2
        productProperties[ECOMMERCE_PROP_PRODUCT_CAT3] = tagInformation.category3
        productProperties[ECOMMERCE_PROP_PRODUCT_VARIANT] = tagInformation.variant
        productProperties[ECOMMERCE_PROP_PRODUCT_DISCOUNT] = tagInformation.discount
        productProperties[ECOMMERCE_PROP_PRODUCT_CURRENCY] = tagInformation.currency
        productProperties[ECOMMERCE_PROP_PRODUCT_QUANTITY] = ECOMMERCE_VAL_QUANTITY
        return productProperties
    }

    /**
     * Base map for the first paywall: publisher type, acquisition category, paywall campaign, and
     * the same value for creation and advertiser. Callers add only a click item type.
     */
    private fun getPaywallBaseProperties(): MutableMap<String, Any?> {
        val paywallProperties = HashMap<String, Any?>()
        paywallProperties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_PUBLISHER
        paywallProperties[ONSITEAD_PROP_CATEGORY] = PAYWALL_VAL_ACQUISITION
        paywallProperties[ONSITEAD_PROP_CAMPAIGN] = PAYWALL_VAL_NAME
        paywallProperties[ONSITEAD_PROP_CREATION] = PAYWALL_VAL_EI
        paywallProperties[ONSITEAD_PROP_ADVERTISER] = PAYWALL_VAL_EI
        return paywallProperties
    }

    /**
     * Base map for the second paywall. It has no creation key; its callers add the scenario as
     * creation and the widget as format.
     */
    private fun getPooolPaywallBaseProperties(): MutableMap<String, Any?> {
        val paywallProperties = HashMap<String, Any?>()
        paywallProperties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_PUBLISHER
        paywallProperties[ONSITEAD_PROP_CATEGORY] = PAYWALL_VAL_ACQUISITION
        paywallProperties[ONSITEAD_PROP_CAMPAIGN] = PAYWALL_VAL_NAME
        paywallProperties[ONSITEAD_PROP_ADVERTISER] = PAYWALL_VAL_POOOL
        return paywallProperties
    }

    /**
     * Base map for the banner. The folded flag decides the format value, and the callers add a
     * click text for each button.
     */
    private fun getRecollectionBaseProperties(folded: Boolean): MutableMap<String, Any?> {
        val recollectionProperties = HashMap<String, Any?>()
        recollectionProperties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_PUBLISHER
        recollectionProperties[ONSITEAD_PROP_CATEGORY] = ONSITEAD_VAL_DATA
        recollectionProperties[ONSITEAD_PROP_CAMPAIGN] = RECOLLECTION_VAL_NAME
        recollectionProperties[ONSITEAD_PROP_FORMAT] =
            if (folded) RECOLLECTION_VAL_FOLDED else RECOLLECTION_VAL_UNFOLDED
        return recollectionProperties
    }

    /**
     * Menu base without text or URL. Its callers set the click text, and the folder methods also
     * overwrite the item detail.
     */
    private fun getMenuBaseProperties(): MutableMap<String, Any?> {
        val menuItemProperties = HashMap<String, Any?>()
        menuItemProperties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_CLICK_NAME
        menuItemProperties[COMMON_PROP_CLICK_ITEM_DETAIL] = MENU_ITEM_VAL_NAME
        return menuItemProperties
    }

    /**
     * Menu base for link items. The item detail joins the hierarchy and the block name with " ::
     * ".
     */
    private fun getMenuBaseProperties(
        name: String,
        url: String,
        hierarchy: String?,
        blockName: String?
    ): MutableMap<String, Any?> {
        val menuItemProperties = HashMap<String, Any?>()
        menuItemProperties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_CLICK_NAME
        menuItemProperties[COMMON_PROP_CLICK_TEXT] = name
        menuItemProperties[COMMON_PROP_CLICK_URL] = url
        // Hierarchy A with block B gives A :: B, hierarchy null with block B gives " :: B", and
        // hierarchy A with a null or empty block gives A.
        val clickItemDetail = (hierarchy ?: "") + (if (blockName.isNullOrEmpty()) "" else " :: $blockName")
        menuItemProperties[COMMON_PROP_CLICK_ITEM_DETAIL] = clickItemDetail
        return menuItemProperties
    }

    /**
     * Base map for the kiosk promo. The variant records whether the user is a subscriber; display
     * and click methods add their own keys on top.
     */
    private fun getKioskPromoBaseProperties(
        subscriber: Boolean
    ): MutableMap<String, Any?> {
        val onsiteAdProperties = HashMap<String, Any?>()
        onsiteAdProperties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_SELFPROMOTION
        onsiteAdProperties[ONSITEAD_PROP_CATEGORY] = ONSITEAD_VAL_DATA
        onsiteAdProperties[ONSITEAD_PROP_CAMPAIGN] = KIOSK_PROMO_VAL_NAME
        onsiteAdProperties[ONSITEAD_PROP_VARIANT] =
            if (subscriber) KIOSK_PROMO_VAL_SUBSCRIBER else KIOSK_PROMO_VAL_NO_SUBSCRIBER
        return onsiteAdProperties
    }

    // endregion

    // region Event and Action tags

    private fun tagNavigation(
        properties: Map<String, Any?>
    ) {
        // Each of these wrappers only fixes the event name before calling tagEvent, so they share
        // its readiness check and exception handling.
        tagEvent(EVENT_NAVIGATION, properties)
    }

    /**
     * Sends under the action event name. Connection forms and buttons, offer selection and edition
     * choices use this instead of navigation.
     */
    private fun tagAction(
        properties: Map<String, Any?>
    ) {
        tagEvent(EVENT_ACTION, properties)
    }

    /**
     * Click event for publisher ads; the paywall and banner buttons use it.
     */
    private fun tagPublisherClick(
        properties: Map<String, Any?>
    ) {
        tagEvent(EVENT_PUBLISHER_CLICK, properties)
    }

    /**
     * Impression event for publisher ads; the paywall and banner displays use it.
     */
    private fun tagPublisherDisplay(
        properties: Map<String, Any?>
    ) {
        tagEvent(EVENT_PUBLISHER_DISPLAY, properties)
    }

    /**
     * Click event for self promotion; the kiosk promo and in-app messages use it.
     */
    private fun tagSelfPromotionClick(
        properties: Map<String, Any?>
    ) {
        tagEvent(EVENT_SELFPROMOTION_CLICK, properties)
    }

    /**
     * Impression event for self promotion; the kiosk promo and in-app messages use it.
     */
    private fun tagSelfPromotionDisplay(
        properties: Map<String, Any?>
    ) {
        tagEvent(EVENT_SELFPROMOTION_DISPLAY, properties)
    }

    /**
     * Sends one event, or nothing if the tracker is missing or setup failed. Exceptions are logged
     * rather than thrown, so a tagging failure never reaches the screen that called it.
     */
    private fun tagEvent(
        eventName: String,
        properties: Map<String, Any?>
    ) {
        if (::tracker.isInitialized && isReady) {
            try {
                // Every property key is registered through exemptDimensions before the send, so a
                // key added to any map here takes this path with no other change.
                exemptDimensions(properties.keys.toTypedArray())
                tracker.sendEvent(Event(eventName, properties))
            } catch (ex: Exception) {
                Log.e(ex)
            }
        }
    }

    /**
     * Sends several events in one sendEvents call. Events go out in the iteration order of the
     * map, which is why the e-commerce helpers pass a LinkedHashMap.
     */
    private fun tagEvents(
        events: Map<String, Map<String, Any?>>
    ) {
        if (::tracker.isInitialized && isReady) {
            try {
                val list = ArrayList<Event>()
                for (entry in events) {
                    exemptDimensions(entry.value.keys.toTypedArray())
                    list.add(Event(entry.key, entry.value))
                }

                // The list is sent only after all events are built. If building or registering one
                // of them throws, none of the batch is sent.
                tracker.sendEvents(list)
            } catch (ex: Exception) {
                Log.e(ex)
            }
        }
    }

    /**
     * Navigation click with a fixed click name. The caller supplies the label and the destination
     * path.
     */
    private fun tagTabBar(
        name: String,
        path: String,
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = TAB_BAR_VAL_NAME
        properties[COMMON_PROP_CLICK_TEXT] = name
        properties[COMMON_PROP_CLICK_URL] = path
        tagNavigation(properties)
    }

    // endregion

    // region Ecommerce tags

    private fun tagEcommerceCheckoutProducts(
        product: MutableMap<String, Any?>,
        cart: Map<String, Any?>
    ) {
        // Writes into the product map the caller passed in, adding the current cart id and a cart
        // creation flag of true to the add-to-cart event.
        product[ECOMMERCE_PROP_CART_ID] = cartId as Any
        product[ECOMMERCE_PROP_PRODUCT_CART_CREATION] = true
        // Keys are event names, so the batch holds at most one event per name. Insertion order
        // makes add-to-cart precede cart payment.
        val events = LinkedHashMap<String, Map<String, Any?>>()
        events[EVENT_PRODUCT_ADD] = product
        events[EVENT_CART_PAYMENT] = cart
        tagEvents(events)
    }

    /**
     * Pairs the purchased event with the transaction confirmation in one batch, purchased first.
     */
    private fun tagEcommercePurchaseConfirmed(
        product: MutableMap<String, Any?>,
        purchase: Map<String, Any?>
    ) {
        product[ECOMMERCE_PROP_CART_ID] = cartId as Any
        // Copies the transaction id from the purchase map into the product map, so both events
        // carry the same id.
        product[ECOMMERCE_PROP_TRANSACTION_ID] = purchase[ECOMMERCE_PROP_TRANSACTION_ID] as Any
        val events = LinkedHashMap<String, Map<String, Any?>>()
        events[EVENT_PRODUCT_PURCHASED] = product
        events[EVENT_TRANSACTION_CONFIRMED] = purchase
        tagEvents(events)
    }

    /**
     * Sends one separate product display event per map. An empty list sends nothing.
     */
    private fun tagEcommerceDisplayProducts(
        products: List<Map<String, Any?>>
    ) {
        for (product in products) {
            tagEvent(EVENT_PRODUCT_DISPLAY, product)
        }
    }

    // endregion

    // region View tags

    private fun tagScreen(
        screenUrl: String,
        chapter1: String? = null,
        chapter2: String? = null,
        properties: PianoAnalyticProperties? = null,
        moreProperties: Map<String, Any?>? = null,
        dimensions: AnalyticsDimensions? = null
    ) {
        // A single try covers building the properties, the page event and the dimensions call. An
        // exception anywhere is logged and none of the later steps run.
        try {
            // Later steps write to this map in a fixed order and overwrite earlier keys: caller
            // properties, then user data layer values, then moreProperties, then the default
            // event_url, then notification properties.
            val pianoAnalyticsProperties = LinkedHashMap<String, Any?>()
            pianoAnalyticsProperties[COMMON_PROP_PAGE] = screenUrl

            if (chapter1 != null) {
                pianoAnalyticsProperties[COMMON_PROP_PAGE_CHAPTER1] = chapter1
            }

            if (chapter2 != null) {
                pianoAnalyticsProperties[COMMON_PROP_PAGE_CHAPTER2] = chapter2
            }

            if (properties != null) {
                // Caller properties are added after page and chapters, so a caller key with the
                // same name replaces them.
                pianoAnalyticsProperties.putAll(properties)
            }

            // The caller's dimensions object is used when given, so the data layer entries below
            // are written into that same object.
            val finalDimensions = dimensions ?: AnalyticsDimensions()

            // The user data layer from the application is read on every screen. When it is null,
            // no user values are added.
            val userTag: UserDatalayer? = BaseApplication.getApplication().userTagManagerHelper.getUserDatalayer()

            if (userTag != null) {
                if (userTag.xiti != null) {
                    // Entries from the xiti map become Piano properties and replace caller values
                    // with the same key.
                    for ((key, value) in userTag.xiti!!) {
                        pianoAnalyticsProperties[key] = value
                    }
                }
                if (userTag.ga != null) {
                    for ((key, value) in userTag.ga!!) {
                        // Entries from the ga map go only into the dimensions handed to the second
                        // helper, not into the Piano event.
                        finalDimensions[key] = value
                    }
                }
            }

            if (moreProperties != null) {
                // moreProperties come after the user data, so their keys win. tagContentListScreen
                // uses this to supply a paged event_url.
                pianoAnalyticsProperties.putAll(moreProperties)
            }

            if (!pianoAnalyticsProperties.containsKey(COMMON_PROP_EVENT_URL)) {
                // The default is built from the screen URL through getEventUrl and is used only
                // when no earlier step set event_url.
                pianoAnalyticsProperties[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)
            }

            // Notification properties are only sent with the next page display
            if (notificationProperties != null) {
                pianoAnalyticsProperties.putAll(notificationProperties!!)
                // The stored values are cleared before tagEvent runs. They are used up by this
                // screen even when the tracker is not ready and nothing is sent.
                notificationProperties = null
            }

            // Sent as a page display event, with the usual readiness check and key registration.
            tagEvent(EVENT_PAGE_DISPLAY, pianoAnalyticsProperties)

            // The screen URL and the merged dimensions go to a second screen-view helper. This
            // runs even when tagEvent sent nothing because the tracker was not ready.
            WeboramaAnalyticsHelper.tagScreenView(screenUrl, finalDimensions)
        } catch (ex: Exception) {
            Log.e(ex)
        }
    }

    // Uses the screen url without its leading slash as first chapter
    private fun tagScreenWithFirstChapter(
        screenUrl: String,
        properties: PianoAnalyticProperties? = null
    ) {
        // "/kiosk" gives chapter "kiosk". Only the leading slash is removed, so "/a/b" gives
        // "a/b", and a URL without a leading slash is used unchanged.
        tagScreen(
            screenUrl,
            if (screenUrl.startsWith("/")) screenUrl.replaceFirst("/", "") else screenUrl,
            properties = properties
        )
    }

    // endregion

    // region Content screens

    fun tagContentDetailScreen(
        content: ContentBase
    ) {
        // Chapter 1 is the section and chapter 2 the keyword, both derived from the main keyword's
        // relative URL. The page itself is the content's relative URL, and the content supplies
        // its own properties and dimensions.
        tagScreen(
            content.relativeUrl,
            getSectionFromUrl(content.mainKeyword.relativeUrl),
            getKeywordFromUrl(content.mainKeyword.relativeUrl),
            content.pianoAnalyticProperties,
            dimensions = content.dimensions
        )
    }

    fun tagContentListScreen(
        keywordRelativeUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        frontPageName: String?,
        page: Int?
    ) {
        // The front page name is written into the caller's map only when that map exists and the
        // name is non-empty; otherwise it is not sent.
        if (pianoAnalyticProperties != null && !frontPageName.isNullOrEmpty()) {
            pianoAnalyticProperties[FRONT_PAGE_NAME_DIMENSION_KEY] = frontPageName
        }
        // Built here rather than left to tagScreen, because the paged form must be passed in
        // through moreProperties.
        val eventUrl = getEventUrl(keywordRelativeUrl)
        // Page 3 gives <event url>?page=3. A null page or a page of 1 or less keeps the plain URL.
        val pagedEventUrl = if (page != null && page > 1) "$eventUrl?page=$page" else eventUrl
        tagScreen(
            keywordRelativeUrl,
            getSectionFromUrl(keywordRelativeUrl),
            null,
            pianoAnalyticProperties,
            mapOf(Pair(COMMON_PROP_EVENT_URL, pagedEventUrl)),
            dimensions
        )
    }

    /**
     * Unlike tagContentListScreen, this also sets the keyword as chapter 2 and never adds a page
     * parameter, though it passes the event_url explicitly.
     */
    fun tagLastContentListScreen(
        keywordRelativeUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?
    ) {
        tagScreen(
            keywordRelativeUrl,
            getSectionFromUrl(keywordRelativeUrl),
            getKeywordFromUrl(keywordRelativeUrl),
            pianoAnalyticProperties,
            mapOf(Pair(COMMON_PROP_EVENT_URL, getEventUrl(keywordRelativeUrl))),
            dimensions
        )
    }

    // endregion

    // region User cases tags

    // region Linked profile

    fun tagEvdarixScreen(
        editionUrl: String
    ) {
        // The page type is passed as a literal equal to DIM24_VAL_READER; both read the same
        // today.
        val properties = setPageProperties(EVDARIX_VAL_NAME, "liseuse")
        tagScreen(editionUrl, properties = properties)
    }

    /**
     * Sends nothing by itself. It stores the source properties so that the next tagScreen call
     * adds them to its page display and then clears them.
     */
    fun tagNotificationOpening(
        notificationTitle: String,
        notificationId: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_SOURCE_MEDIUM] = NOTIFICATION_VAL_OPENING
        properties[COMMON_PROP_SOURCE_CAMPAIGN] = notificationTitle
        properties[COMMON_PROP_SOURCE_CREATION] = notificationId
        // The force flag is sent as a boolean true, not a string.
        properties[COMMON_PROP_SOURCE_FORCE] = true
        notificationProperties = properties
    }

    /**
     * The section and page type are set here; no chapters are passed to tagScreen.
     */
    fun tagConnectionScreen() {
        val properties =
            setPageProperties(DIM15_VAL_CONNECTION, DIM24_VAL_CONNECTION)
        tagScreen(CONNECTION_SCREEN_URL, properties = properties)
    }

    /**
     * The form, Facebook and Google connections share the click name and are sent as actions. Each
     * sets the event URL from the login screen path.
     */
    fun tagRegularConnection() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = CONNECTION_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = CONNECTION_VAL_FORM
        properties[COMMON_PROP_CLICK_TEXT] = CONNECTION_VAL_NAME
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(CONNECTION_SCREEN_URL)
        tagAction(properties)
    }

    fun tagFacebookConnection() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = CONNECTION_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = CONNECTION_VAL_BUTTON
        properties[COMMON_PROP_CLICK_TEXT] = CONNECTION_VAL_FACEBOOK
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(CONNECTION_SCREEN_URL)
        tagAction(properties)
    }

    fun tagGoogleConnection() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = CONNECTION_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = CONNECTION_VAL_BUTTON
        properties[COMMON_PROP_CLICK_TEXT] = CONNECTION_VAL_GOOGLE
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(CONNECTION_SCREEN_URL)
        tagAction(properties)
    }

    /**
     * Uses a navigation event rather than an action, unlike the three connection methods above.
     */
    fun tagPasswordForgotten() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = CONNECTION_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = CONNECTION_VAL_LINK
        properties[COMMON_PROP_CLICK_TEXT] = CONNECTION_VAL_PASSWORD_FORGOTTEN
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(CONNECTION_SCREEN_URL)
        tagNavigation(properties)
    }

    /**
     * Uses the plain menu base, so the item detail is the menu name.
     */
    fun tagMenuSubscribe() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_SUBSCRIBE
        tagNavigation(properties)
    }

    // endregion

    // region City profile

    fun tagCitySearchScreen() {
        // Only the section is set, with no page type.
        val properties = setPageProperties(DIM15_VAL_CITIES)
        tagScreen(
            CITY_SEARCH_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region Obituary profile

    fun tagLibraObituariesScreen() {
        // The obituary and funeral screens share the section and page type; they differ only in
        // the URL, which also gives chapter 1.
        val properties =
            setPageProperties(DIM15_VAL_LIBRA, DIM24_VAL_LIBRA)
        tagScreenWithFirstChapter(
            OBITUARY_SCREEN_URL,
            properties = properties
        )
    }

    fun tagLibraFuneralsScreen() {
        val properties =
            setPageProperties(DIM15_VAL_LIBRA, DIM24_VAL_LIBRA)
        tagScreenWithFirstChapter(
            FUNERAL_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region Profile profile

    fun tagProfileScreen() {
        // Only the section is set, with no page type.
        val properties =
            setPageProperties(DIM15_VAL_PROFILE)
        tagScreen(
            PROFILE_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region PSO profile
    fun tagPsoSearch(
        searchUrl: String
    ) {
        // The search URL comes from the caller; the list page type separates it from the detail
        // screen below.
        val properties = setPageProperties(DIM15_VAL_PSO, DIM24_VAL_LIST)
        tagScreen(searchUrl, properties = properties)
    }

    fun tagPsoDetail(
        detailUrl: String
    ) {
        val properties = setPageProperties(DIM15_VAL_PSO, DIM24_VAL_PSO)
        tagScreen(detailUrl, properties = properties)
    }

    // endregion

    // region Rating profile
    fun tagRatingScreen() {
        // Only the section is set, with no page type.
        val properties = setPageProperties(DIM15_VAL_RATING)
        tagScreen(
            RATING_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region Read later profile
    fun tagReadLaterScreen(
        numberOfContents: Int
    ) {
        val properties = setPageProperties(DIM15_VAL_READ_LATER, DIM24_VAL_LIST)
        // The count is sent as a string, so 0 becomes "0" and is still sent.
        properties[NUMBER_OF_CONTENTS_DIMENSION_KEY] = numberOfContents.toString()
        tagScreen(
            READ_LATER_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region Search profile
    fun tagSearch(
        searchedText: String,
        resultPageNumber: Int,
    ) {
        // Sent as a search result display event, not as a page display, so no chapters, user data
        // or notification properties are added. The page number is sent as an integer.
        val properties = HashMap<String, Any?>()
        properties[SEARCH_PROP_KEYWORD] = searchedText
        properties[SEARCH_PROP_PAGE] = resultPageNumber
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(SEARCH_SCREEN_URL)
        tagEvent(EVENT_SEARCH_DISPLAY, properties)
    }

    /**
     * The rank is sent as given, with no check that it is zero-based or one-based; the same goes
     * for the page number.
     */
    fun tagSearchResultClick(
        searchedText: String,
        resultPageNumber: Int,
        resultPosition: Int,
    ) {
        val properties = HashMap<String, Any?>()
        properties[SEARCH_PROP_KEYWORD] = searchedText
        properties[SEARCH_PROP_PAGE] = resultPageNumber
        properties[SEARCH_PROP_RANK] = resultPosition
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(SEARCH_SCREEN_URL)
        tagEvent(EVENT_SEARCH_CLICK, properties)
    }

    fun tagSearchScreen(
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?
    ) {
        // Writes into the caller's properties when given, so the search section and list type
        // replace any values the caller had under those two keys.
        val properties = setPageProperties(
            DIM15_VAL_SEARCH,
            DIM24_VAL_LIST,
            pianoAnalyticProperties
        )
        tagScreen(
            SEARCH_SCREEN_URL,
            properties = properties,
            dimensions = dimensions
        )
    }

    // endregion

    // region MyNewsScreen profile
    fun tagMyNewsScreen(
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        numberOfBlocks: Int
    ) {
        val properties = setPageProperties(
            DIM15_VAL_MY_NEWS,
            DIM24_VAL_LIST,
            pianoAnalyticProperties
        )
        // The block count is sent as a string under its dimension key, added after the section and
        // page type.
        properties[MY_NEWS_SIZE_DIMENSION_KEY] = numberOfBlocks.toString()
        tagScreen(
            MYNEWS_SCREEN_URL,
            properties = properties,
            dimensions = dimensions
        )
    }

    // endregion

    // region Settings
    fun tagUserChangeThemeSetting(
        theme: Int
    ) {
        // 1 maps to light and 2 to dark; any other value, including 0 or a negative number, maps
        // to no preference. The result is sent as an event only, without changing the stored color
        // mode property.
        val colorMode = when (theme) {
            1 -> THEME_VAL_LIGHT
            2 -> THEME_VAL_DARK
            else -> THEME_VAL_AUTO
        }
        tagEvent(
            EVENT_SWITCH_THEME,
            mapOf(Pair(COMMON_PROP_COLOR_MODE, colorMode))
        )
    }

    /**
     * Every settings screen below uses MENU_ITEM_VAL_SETTINGS as its section and differs only in
     * the URL, apart from the in-app one.
     */
    fun tagSettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    fun tagDisplaySettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            DISPLAY_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    fun tagDidomiSettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            DIDOMI_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    fun tagNotificationSettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            NOTIFICATION_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    /**
     * The election key is formatted into the URL, so each election gets its own page.
     */
    fun tagElectionNotificationSettingsScreen(
        electionKey: String
    ) {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            String.format(ELECTION_NOTIFICATION_SETTINGS_SCREEN_URL_BASE, electionKey),
            properties = properties
        )
    }

    fun tagHistorySettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            HISTORY_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    fun tagFrontPageSettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            FRONT_PAGE_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    fun tagKioskEditionSettingsScreen() {
        val properties =
            setPageProperties(MENU_ITEM_VAL_SETTINGS)
        tagScreen(
            KIOSK_EDITION_SETTINGS_SCREEN_URL,
            properties = properties
        )
    }

    /**
     * Uses DIM15_VAL_SETTINGS rather than the menu constant used by the other settings screens.
     */
    fun tagInAppSettingsScreen() {
        val properties =
            setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(
            SETTINGS_INAPP_SCREEN_URL,
            properties = properties
        )
    }

    // endregion

    // region Kiosk profile
    fun tagKioskScreen() {
        // chapter1 is passed as null, so no page type is written, and chapter 1 comes from the URL
        // instead.
        val properties = setPageProperties(DIM15_VAL_KIOSK, null)
        tagScreenWithFirstChapter(
            KIOSK_SCREEN_URL,
            properties = properties
        )
    }

    fun tagLibraryScreen() {
        val properties = setPageProperties(DIM15_VAL_KIOSK, null)
        tagScreenWithFirstChapter(
            LIBRARY_SCREEN_URL,
            properties = properties
        )
    }

    /**
     * Sent as a navigation event, not as a page display. Rubric and title are added only when
     * non-empty; edition, page number, orientation and date are always added.
     */
    fun tagEvdarixReaderPageDisplay(
        url: String,
        rubric: String?,
        title: String?,
        edition: String,
        pageNumber: Int,
        orientation: String,
        date: Date
    ) {
        val tagInformations = HashMap<String, Any?>()
        tagInformations[COMMON_PROP_CLICK] = EVDARIX_VAL_NAME
        tagInformations[COMMON_PROP_CLICK_URL] = url

        if (!rubric.isNullOrEmpty()) {
            tagInformations[EVDARIX_PROP_RUBRIC] = rubric
        }

        if (!title.isNullOrEmpty()) {
            // The page number comes first in the title, so page 12 with title T gives P12 | T.
            tagInformations[EVDARIX_PROP_TITLE] =
                String.format(EVDARIX_VAL_TITLE_BASE, pageNumber, title)
        }

        tagInformations[EVDARIX_PROP_EDITION] = edition
        tagInformations[EVDARIX_PROP_PAGE_NUMBER] = pageNumber
        tagInformations[EVDARIX_PROP_ORIENTATION] = orientation
        // The Date object is put in the map as is, with no formatting here.
        tagInformations[EVDARIX_PROP_DATE] = date
        tagNavigation(tagInformations)
    }
    // endregion

    //region Theme screen

    fun tagThemedScreen(
        screenUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?
    ) {
        // Passes the caller's properties and dimensions straight through, with no chapters and no
        // section added.
        tagScreen(screenUrl, properties = pianoAnalyticProperties, dimensions = dimensions)
    }

    // endregion

    // region Pdf reader screen
    fun tagPdfReaderScreen(
        editionCode: String,
        editionDate: Date
    ) {
        val properties = setPageProperties(EVDARIX_VAL_NAME, DIM24_VAL_READER)
        // The date is formatted by DateToStringUtils before it is placed in the second slot of the
        // URL pattern.
        val screenUrl = String.format(
            PDF_READER_SCREEN_URL_BASE,
            editionCode,
            DateToStringUtils.getCompactDateUtcWithSlashFormat(editionDate)
        )
        tagScreen(
            screenUrl,
            properties = properties
        )
    }

    // endregion

    // region Kiosk only purchase

    fun tagKioskPromoDisplay(
        screenUrl: String,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties
    ) {
        // The promo display carries the onsite ad base, the event URL of the current screen and
        // the two page dimensions taken from the caller.
        val tagInformations = getKioskPromoBaseProperties(isSubscriber)
        tagInformations[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)

        // Only the main thematic and page type keys are copied. A map holding those two and any
        // number of others gives a dimensions map with just those two.
        val dimensions = LinkedHashMap<String, Any?>()
        for (property in pianoProperties) {
            if (property.key == MAIN_THEMATIC_DIMENSION_KEY || property.key == PAGE_TYPE_DIMENSION_KEY) {
                dimensions[property.key] = property.value
            }
        }
        tagInformations.putAll(dimensions)
        tagSelfPromotionDisplay(tagInformations)
    }

    /**
     * The click URL is always the kiosk screen path; screenUrl is used only for the event URL.
     */
    fun tagKioskPromoMoreClick(
        buttonText: String,
        screenUrl: String,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties
    ) {
        val tagInformations = getKioskPromoBaseProperties(isSubscriber)
        tagInformations[COMMON_PROP_CLICK_TEXT] = buttonText
        tagInformations[COMMON_PROP_CLICK_URL] = KIOSK_SCREEN_URL
        tagInformations[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)

        val dimensions = LinkedHashMap<String, Any?>()
        for (property in pianoProperties) {
            if (property.key == MAIN_THEMATIC_DIMENSION_KEY || property.key == PAGE_TYPE_DIMENSION_KEY) {
                dimensions[property.key] = property.value
            }
        }
        tagInformations.putAll(dimensions)
        tagSelfPromotionClick(tagInformations)
    }

    /**
     * The position is sent as the item detail integer, as given, with no index conversion.
     */
    fun tagKioskPromoProductClick(
        productName: String,
        productUrl: String,
        screenUrl: String,
        position: Int,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties
    ) {
        val tagInformations = getKioskPromoBaseProperties(isSubscriber)
        tagInformations[COMMON_PROP_CLICK_TEXT] = productName
        tagInformations[COMMON_PROP_CLICK_URL] = productUrl
        tagInformations[COMMON_PROP_CLICK_ITEM_DETAIL] = position
        tagInformations[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)

        val dimensions = LinkedHashMap<String, Any?>()
        for (property in pianoProperties) {
            if (property.key == MAIN_THEMATIC_DIMENSION_KEY || property.key == PAGE_TYPE_DIMENSION_KEY) {
                dimensions[property.key] = property.value
            }
        }
        tagInformations.putAll(dimensions)
        tagSelfPromotionClick(tagInformations)
    }

    /**
     * Unlike the other promo methods, this has no onsite ad base. It is sent as a navigation click
     * with a fixed scroll text.
     */
    fun tagKioskPromoScroll(
        screenUrl: String,
        pianoProperties: PianoAnalyticProperties
    ) {
        val tagInformations = HashMap<String, Any?>()
        tagInformations[COMMON_PROP_CLICK] = KIOSK_PROMO_VAL_NAME
        tagInformations[COMMON_PROP_CLICK_TEXT] = KIOSK_PROMO_VAL_SCROLL
        tagInformations[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)

        val dimensions = LinkedHashMap<String, Any?>()
        for (property in pianoProperties) {
            if (property.key == MAIN_THEMATIC_DIMENSION_KEY || property.key == PAGE_TYPE_DIMENSION_KEY) {
                dimensions[property.key] = property.value
            }
        }
        tagInformations.putAll(dimensions)
        tagNavigation(tagInformations)
    }

    // endregion

    // region User In App purchase

    fun tagClickOnSubscribeInKiosk() {
        // These in-app purchase clicks share one click name. Chapter 1 names the step and chapter
        // 2 names where the click happened or which product it concerns.
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = IN_APP_PURCHASE_VAL_OPEN_PRESENTATION
        properties[COMMON_PROP_CLICK_CHAPTER2] = DIM15_VAL_KIOSK
        tagNavigation(properties)
    }

    fun tagClickOnSubscriptionInBottomBar() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = IN_APP_PURCHASE_VAL_OPEN_PRESENTATION
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Tool bar"
        tagNavigation(properties)
    }

    fun tagClickOnSubscriptionInHeadline() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = IN_APP_PURCHASE_VAL_OPEN_PRESENTATION
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Une"
        tagNavigation(properties)
    }

    /**
     * The product id given by the caller becomes chapter 2.
     */
    fun tagClickOnSubscribeInOfferPresentation(
        productId: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Ouvrir tunnel"
        properties[COMMON_PROP_CLICK_CHAPTER2] = productId
        tagNavigation(properties)
    }

    fun tagClickOnChangeOfferInPaywall() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Ouvrir aide essentiel"
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Paywall"
        tagNavigation(properties)
    }

    fun tagClickOnChangeOfferInKiosk() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Ouvrir aide essentiel"
        properties[COMMON_PROP_CLICK_CHAPTER2] = DIM15_VAL_KIOSK
        tagNavigation(properties)
    }

    fun tagClickOnEditionWithoutSubscription() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = IN_APP_PURCHASE_VAL_OPEN_PRESENTATION
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Kiosque edition"
        tagNavigation(properties)
    }

    fun tagClickOnCreateAccountButtonInInAppScreen() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Inciter compte"
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Creation"
        tagNavigation(properties)
    }

    fun userHasSuccessfullyAuthenticated() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Inciter compte"
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Connexion reussie"
        tagNavigation(properties)
    }

    fun userHasSuccessfullyCreatedAnAccount() {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Inciter compte"
        properties[COMMON_PROP_CLICK_CHAPTER2] = "Creation reussie"
        tagNavigation(properties)
    }

    fun userHasTouchedProduct(
        productId: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = IN_APP_PURCHASE_VAL_NAME
        properties[COMMON_PROP_CLICK_CHAPTER1] = "Selection offre"
        properties[COMMON_PROP_CLICK_CHAPTER2] = productId
        // Sent as an action, while the other in-app purchase clicks above go out as navigation
        // events.
        tagAction(properties)
    }

    /**
     * The offers screen and its account screen share the in-app purchase section and differ only
     * in URL.
     */
    fun tagInAppPurchaseScreen() {
        val properties = setPageProperties(DIM15_VAL_IN_APP_PURCHASE)
        tagScreen(
            INAPP_SCREEN_URL,
            properties = properties
        )
    }

    fun tagInAppPurchaseAccountScreen() {
        val properties = setPageProperties(DIM15_VAL_IN_APP_PURCHASE)
        tagScreen(
            INAPP_ACCOUNT_SCREEN_URL,
            properties = properties
        )
    }

    fun tagInAppProductCheckout(
        tagInformation: Product.TagInformation
    ) {
        // A new random cart id is created for each checkout. It replaces any id left by an earlier
        // checkout that had no purchase.
        cartId = UUID.randomUUID()
        val products = getProductProperties(tagInformation)
        val cart = getCartProperties(tagInformation)
        tagEcommerceCheckoutProducts(products, cart)
    }

    /**
     * Call this after tagInAppProductCheckout: it reuses that checkout's cart id and clears it
     * once the events are queued.
     */
    fun tagInAppProductPurchase(
        transactionId: String,
        tagInformation: Product.TagInformation
    ) {
        // getCartProperties returns a read-only Map type, so it is copied into a HashMap before
        // the transaction keys are added.
        val cart = HashMap(getCartProperties(tagInformation))
        val products = getProductProperties(tagInformation)
        cart[ECOMMERCE_PROP_TRANSACTION_ID] = transactionId
        cart[ECOMMERCE_PROP_TRANSACTION_PAYMENT_MODE] = ECOMMERCE_VAL_PAYMENT_MODE
        tagEcommercePurchaseConfirmed(products, cart)
        // Cleared after the purchase events, so the next checkout starts with a new cart id.
        cartId = null
    }

    /**
     * Builds one product map per item and sends each as its own display event. An empty list sends
     * nothing.
     */
    fun tagInAppProductDisplay(
        tagInformations: List<Product.TagInformation>
    ) {
        val products = ArrayList<Map<String, Any?>>()
        for (tagInformation in tagInformations) {
            products.add(getProductProperties(tagInformation))
        }
        tagEcommerceDisplayProducts(products)
    }

    /**
     * The message id is sent as the creation, so each message is counted separately under the same
     * campaign.
     */
    fun tagInAppMessageDisplayed(
        messageId: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_SELFPROMOTION
        properties[ONSITEAD_PROP_CAMPAIGN] = IN_APP_MESSAGE_VAL_NAME
        properties[ONSITEAD_PROP_CREATION] = messageId
        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageClicked(
        messageId: String,
        ctaName: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_SELFPROMOTION
        properties[ONSITEAD_PROP_CAMPAIGN] = IN_APP_MESSAGE_VAL_NAME
        properties[ONSITEAD_PROP_CREATION] = messageId
        // The button name goes into the click URL key, not the click text.
        properties[COMMON_PROP_CLICK_URL] = ctaName
        tagSelfPromotionClick(properties)
    }

    // endregion

    // region Front page

    fun tagHeaderContentOpening(
        url: String,
        title: String,
        sourceUrl: String
    ) {
        // The front page header methods share one click name. The item type separates a regular
        // header from a folder, and the item detail tells which part of it was clicked.
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = HEADER_CONTENT_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = HEADER_CONTENT_VAL_REGULAR
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = HEADER_CONTENT_VAL_MAIN
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_CLICK_TEXT] = title
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    /**
     * Same as the regular header except for the folder item type.
     */
    fun tagFolderHeaderContentOpening(
        url: String,
        title: String,
        sourceUrl: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = HEADER_CONTENT_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = HEADER_CONTENT_VAL_FOLDER
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = HEADER_CONTENT_VAL_MAIN
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_CLICK_TEXT] = title
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    fun tagFolderContentOpening(
        contentIndex: Int,
        url: String,
        title: String,
        sourceUrl: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = HEADER_CONTENT_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = HEADER_CONTENT_VAL_FOLDER
        // Index 0 gives lien 1 and index 2 gives lien 3, so the reported number is one-based.
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] =
            String.format(HEADER_CONTENT_VAL_FOLDER_ITEM_BASE, contentIndex + 1)
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_CLICK_TEXT] = title
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    /**
     * The click text is fixed rather than taken from a title; only the target URL comes from the
     * caller.
     */
    fun tagFolderReadMore(
        url: String,
        sourceUrl: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = HEADER_CONTENT_VAL_NAME
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = HEADER_CONTENT_VAL_FOLDER
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = HEADER_CONTENT_VAL_FOLDER_READ_MORE
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_CLICK_TEXT] = HEADER_CONTENT_VAL_FOLDER_READ_MORE_TEXT
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    /**
     * The title and URL of the list link are sent as click text and click URL; the source URL
     * becomes the event URL.
     */
    fun tagListLinkClick(
        listLink: ListLink,
        sourceUrl: String,
        detail: String?
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = LISTLINK_VAL_CLICK_NAME
        properties[COMMON_PROP_CLICK_TEXT] = listLink.title
        properties[COMMON_PROP_CLICK_URL] = listLink.url
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        // The detail is added only when it is non-null and non-empty; otherwise the key is absent.
        if (detail?.isNotEmpty() == true) properties[COMMON_PROP_CLICK_ITEM_DETAIL] = detail
        tagNavigation(properties)
    }

    /**
     * The module title goes in the item detail and the module index in the item type.
     */
    fun tagClickGenericModule(
        moduleTitle: String?,
        buttonLabel: String,
        buttonUrl: String,
        moduleIndex: Int
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = GENERIC_MODULE_VAL_NAME
        // Index 2 gives bloc 2. The index is used as given, and a null module title becomes an
        // empty item detail.
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = "bloc $moduleIndex"
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = moduleTitle ?: ""
        properties[COMMON_PROP_CLICK_URL] = buttonUrl
        properties[COMMON_PROP_CLICK_TEXT] = buttonLabel
        tagNavigation(properties)
    }

    // endregion

    // region Tabbar

    fun tagTabBarHeadline(frontPageRelativeUrl: String) {
        // The headline path comes from the caller's front page URL; the other tabs use fixed
        // paths.
        tagTabBar(TAB_BAR_VAl_HEADLINE, frontPageRelativeUrl)
    }

    fun tagTabBarTimeline() {
        tagTabBar(TAB_BAR_VAl_TIMELINE, TAB_BAR_VAl_TIMELINE_URL)
    }

    fun tagTabBarMenu() {
        tagTabBar(TAB_BAR_VAl_MENU, TAB_BAR_VAl_MENU_URL)
    }

    fun tagTabBarKiosk() {
        tagTabBar(TAB_BAR_VAl_KIOSK, TAB_BAR_VAl_KIOSK_URL)
    }

    fun tagTabBarMyNews() {
        tagTabBar(TAB_BAR_VAl_MY_NEWS, TAB_BAR_VAl_MY_NEWS_URL)
    }

    // endregion

    // region Horizontal menu

    fun tagHorizontalMenuClick(
        title: String,
        url: String,
        sourceUrl: String
    ) {
        // Horizontal menu clicks and swipes share the menu click name and differ only in the item
        // detail.
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_CLICK_NAME
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = MENU_HORIZONTAL_ITEM_VAL_NAME
        properties[COMMON_PROP_CLICK_TEXT] = title
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    fun tagHorizontalMenuSwipe(
        title: String,
        url: String,
        sourceUrl: String
    ) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_CLICK_NAME
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = MENU_ITEM_VAL_SWIPE_NAME
        properties[COMMON_PROP_CLICK_TEXT] = title
        properties[COMMON_PROP_CLICK_URL] = url
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)
        tagNavigation(properties)
    }

    // endregion

    // region Main menu

    fun tagMenuScreen() {
        // The menu path gives both the page and chapter 1, and the section is the menu name.
        val properties = setPageProperties(MENU_ITEM_VAL_NAME)
        tagScreenWithFirstChapter(MENU_SCREEN_URL, properties = properties)
    }

    fun tagMenuListByBlock(name: String, url: String, blockName: String?, folderName: String?) {
        // blockName is passed as the hierarchy and folderName as the block name, so block A with
        // folder F gives A :: F, and a null folder gives just A.
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_LIST_BY_BLOCK
        tagNavigation(properties)
    }

    fun tagMenuListContent(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_LIST_CONTENT
        tagNavigation(properties)
    }

    fun tagMenuLastContent(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_LAST_CONTENT
        tagNavigation(properties)
    }

    fun tagMenuExternal(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_EXTERNAL_LINK
        tagNavigation(properties)
    }

    fun tagMenuHighlighted(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_HIGHLIGHTED
        tagNavigation(properties)
    }

    fun tagMenuEdition(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName)
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_EDITION
        tagNavigation(properties)
    }

    /**
     * The profile, settings, connection, log out, legal and search items use the plain menu base
     * and differ only in click text.
     */
    fun tagMenuProfile() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_PROFILE
        tagNavigation(properties)
    }

    fun tagMenuSettings() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_SETTINGS
        tagNavigation(properties)
    }

    fun tagMenuConnection() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_CONNECTION
        tagNavigation(properties)
    }

    fun tagMenuLogOut() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_LOG_OUT
        tagNavigation(properties)
    }

    fun tagMenuLegalInformations() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_LEGAL_INFORMATIONS
        tagNavigation(properties)
    }

    fun tagMenuSearch() {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = MENU_ITEM_VAL_SEARCH
        tagNavigation(properties)
    }

    /**
     * Edition deselection and selection are sent as actions, with the edition code as the click
     * text.
     */
    fun tagMenuEditionDeselection(code: String) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_EDITION_DESELECTION_NAME
        properties[COMMON_PROP_CLICK_TEXT] = code
        tagAction(properties)
    }

    fun tagMenuEditionSelection(code: String) {
        val properties = HashMap<String, Any?>()
        properties[COMMON_PROP_CLICK] = MENU_ITEM_VAL_EDITION_SELECTION_NAME
        properties[COMMON_PROP_CLICK_TEXT] = code
        // Only selection carries a goal type.
        properties[COMMON_PROP_GOAL_TYPE] = MENU_ITEM_VAL_GOAL_TYPE
        tagAction(properties)
    }

    fun tagMenuFolderFold(blockName: String?, folderName: String) {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = folderName
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_FOLD
        // A null block gives " :: F" for folder F, because orEmpty turns null into an empty
        // string. The fold and unfold methods differ only in the item type.
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = "${blockName.orEmpty()} :: $folderName"
        tagNavigation(properties)
    }

    fun tagMenuFolderUnfold(blockName: String?, folderName: String) {
        val properties = getMenuBaseProperties()
        properties[COMMON_PROP_CLICK_TEXT] = folderName
        properties[COMMON_PROP_CLICK_ITEM_TYPE] = MENU_ITEM_VAL_UNFOLD
        properties[COMMON_PROP_CLICK_ITEM_DETAIL] = "${blockName.orEmpty()} :: $folderName"
        tagNavigation(properties)
    }

    // endregion

    // endregion

    // region Paywall tags

    fun tagPaywallDisplay(
    ) {
        // The first paywall display has only the base map; its two clicks add the connection or
        // product item type.
        tagPublisherDisplay(getPaywallBaseProperties())
    }

    fun tagPaywallClickConnection(
    ) {
        val tag = getPaywallBaseProperties()
        tag[COMMON_PROP_CLICK_ITEM_TYPE] = PAYWALL_VAL_CONNECTION
        tagPublisherClick(tag)
    }

    fun tagPaywallClickProduct(
    ) {
        val tag = getPaywallBaseProperties()
        tag[COMMON_PROP_CLICK_ITEM_TYPE] = PAYWALL_VAL_PRODUCT
        tagPublisherClick(tag)
    }

    /**
     * The scenario becomes the creation and the widget becomes the format on the second paywall's
     * base map.
     */
    fun tagPooolPaywallDisplay(
        scenario: String,
        widget: String
    ) {
        val tag = getPooolPaywallBaseProperties()
        tag[ONSITEAD_PROP_CREATION] = scenario
        tag[ONSITEAD_PROP_FORMAT] = widget
        tagPublisherDisplay(tag)
    }

    /**
     * Same keys as the display, plus the button as the click item type, sent as a publisher click.
     */
    fun tagPooolPaywallClick(
        scenario: String,
        widget: String,
        button: String
    ) {
        val tag = getPooolPaywallBaseProperties()
        tag[ONSITEAD_PROP_CREATION] = scenario
        tag[ONSITEAD_PROP_FORMAT] = widget
        tag[COMMON_PROP_CLICK_ITEM_TYPE] = button
        tagPublisherClick(tag)
    }

    // endregion

    // region Recollection banner tags

    fun tagRecollectionDisplay(
    ) {
        // The display passes false, so it is always reported with the unfolded format.
        tagPublisherDisplay(getRecollectionBaseProperties(false))
    }

    /**
     * The banner buttons share the base map for the current fold state and differ only in click
     * text.
     */
    fun tagRecollectionFoldButton(
        folded: Boolean
    ) {
        val tag = getRecollectionBaseProperties(folded)
        tag[COMMON_PROP_CLICK_TEXT] = RECOLLECTION_VAL_FOLD_BUTTON
        tagPublisherClick(tag)
    }

    fun tagRecollectionSubscribeButton(
        folded: Boolean
    ) {
        val tag = getRecollectionBaseProperties(folded)
        tag[COMMON_PROP_CLICK_TEXT] = RECOLLECTION_VAL_SUBSCRIBE_BUTTON
        tagPublisherClick(tag)
    }

    fun tagRecollectionCMPButton(
        folded: Boolean
    ) {
        val tag = getRecollectionBaseProperties(folded)
        tag[COMMON_PROP_CLICK_TEXT] = RECOLLECTION_VAL_CMP_BUTTON
        tagPublisherClick(tag)
    }

    fun tagRecollectionConnectionButton(
        folded: Boolean
    ) {
        val tag = getRecollectionBaseProperties(folded)
        tag[COMMON_PROP_CLICK_TEXT] = RECOLLECTION_VAL_CONNECTION_BUTTON
        tagPublisherClick(tag)
    }

    // endregion

    // region Utils

    private fun getEventUrl(inputUrl: String) : String {
        // The base URL from ApplicationData is read on each call, so a change to it applies to the
        // next event.
        val baseUrl = ApplicationData.getWebsiteBaseUrl()
        // Checks whether the base appears anywhere in the input, not only as a prefix. With base
        // B, "/recherche" becomes B/recherche, while an input already containing B is returned
        // unchanged.
        val url = if (!inputUrl.contains(baseUrl)) {
            "${ApplicationData.getWebsiteBaseUrl()}$inputUrl"
        } else {
            inputUrl
        }

        return url
    }

    /**
     * Delegates to ContentUtils; tagScreen uses the result as chapter 1 for content and list
     * screens.
     */
    private fun getSectionFromUrl(url: String) : String {
        return ContentUtils.getSectionFromRelativeUrl(url)
    }

    /**
     * Delegates to ContentUtils; the result is used as chapter 2 for content detail and last
     * content list screens.
     */
    private fun getKeywordFromUrl(url: String) : String {
        return ContentUtils.getKeywordFromRelativeUrl(url)
    }
}
