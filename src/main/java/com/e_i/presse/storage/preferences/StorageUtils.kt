/*
 * Collects the preference keys used by the storage classes and a set of lazily built Gson
 * instances, each configured for one family of stored types. Storage classes call a getter from
 * serializeData and deserializeData. On the first call the getter builds its Gson, caches it in a
 * private nullable field and returns that same instance afterwards. Polymorphic families register
 * their subclasses with labels through RuntimeTypeAdapterFactory, while the others only add a type
 * adapter for one value type.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.businessmodel.editorial.content.ReadLaterState
import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuEditionsFolder
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuHighlightedFormats
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuLocationList
import com.e_i.presse.businessmodel.newspaper.DownloadedBookPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPagePdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.core.utils.RuntimeTypeAdapterFactory
import com.e_i.presse.storage.serializer.DateSerializer
import com.e_i.presse.storage.serializer.HistorySettingsSerializer
import com.e_i.presse.storage.serializer.KeywordBlockLayoutSerializer
import com.e_i.presse.storage.serializer.ReadLaterSateSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

class StorageUtils {
    companion object {
        /**
         * Each value is the preference key its storage reads and writes; changing one leaves data
         * saved under the old value unreachable through that storage.
         */
        const val ANONYMOUS_ACCOUNT_STORAGE_KEY = "anonymous_account"
        const val APPLICATION_VERSION_STORAGE_KEY = "application_version"
        const val DOWNLOADED_PRODUCTS_STORAGE_KEY = "editions"
        const val ELECTION_PROMOTION_STORAGE_KEY = "election_promotion"
        const val ELECTION_SUBSCRIPTION_STORAGE_KEY = "election_subscription"
        const val FAVORITE_EDITION_STORAGE_KEY = "edition_favorite"
        const val FRONT_PAGES_STORAGE_KEY = "front_pages"
        const val HISTORY_SETTINGS_STORAGE_KEY = "history_settings"
        const val HORIZONTAL_MENU_KEY = "horizontal_menu"
        const val KIOSK_CONSULTATION_KEY = "kiosk_lastconsultation"
        const val MAIN_MENU_FOLDER_STATE_KEY = "main_menu_folder_state"
        const val MAIN_MENU_KEY = "main_menu"
        const val NAVIGATION_HISTORY_STORAGE_KEY = "navigation_history"
        const val NOTIFICATION_MODELS_STORAGE_KEY = "notification_models"
        const val PSO_CATEGORIES_KEY = "pso_categories"
        const val PURCHASE_ORDER_STORAGE_KEY = "purchase_order"
        const val PURCHASE_SCENARIO_STORAGE_KEY = "purcharse_scenario"
        const val QUALIFICATION_MODE_KEY = "qualification_mode"
        const val RATE_CAMPAIGN_STORAGE_KEY = "rate_campaign"
        const val READ_LATER_STORAGE_KEY = "read_later"
        const val RGPD_OPT_OUT_KEY = "opt_out"
        const val SELECTED_FRONT_PAGE_STORAGE_KEY = "selected_front_page"
        const val TEMPLATE_STORAGE_KEY = "content_template"
        const val TIMELINE_STORAGE_KEY = "timeline"
        const val USER_CAPABILITIES_STORAGE_KEY = "user_capabilities"
        const val USER_CUSTOM_PAGE_STORAGE_KEY = "user_custom_page"
        const val USER_CUSTOM_PAGE_UPDATE_DATE_STORAGE_KEY = "user_custom_page_update_date"
        const val USER_EMAIL_STORAGE_KEY = "user_email"
        const val USER_INTERACTION_STORAGE_KEY = "user_interaction"
        const val USER_PASSWORD_STORAGE_KEY = "user_password"
        const val USER_THEME_STORAGE_KEY = "user_theme"
        const val USER_ZOOM_LEVEL_STORAGE_KEY = "user_zoom"

        //region Gson
        private var genericGson: Gson? = null
        private var menuGson: Gson? = null
        private var pageTemplateGson: Gson? = null

        /**
         * Plain Gson with default settings, shared by storages whose types need no custom
         * adapters: templates, the timeline date and user actions.
         */
        fun getGenericGson(): Gson {
            if (genericGson == null) {
                genericGson = Gson()
            }
            return genericGson!!
        }

        /**
         * Builds the Gson for menu data, where values declared as MenuBase or BlockLayoutBase can
         * hold any of the registered subclasses.
         */
        fun getMenuGson(): Gson {
            if (menuGson == null) {
                // Each registerSubtype pairs a subclass with a label that identifies it in the
                // JSON. Labels must stay unchanged, or stored menus no longer map back to the same
                // class, and a duplicate label or class is rejected when it is registered.
                val menuAdapterFactory = RuntimeTypeAdapterFactory.of(MenuBase::class.java)
                        .registerSubtype(MenuFolder::class.java, "-3992788320487167707")
                        .registerSubtype(MenuLastContent::class.java, "6588884876324762003")
                        .registerSubtype(MenuListContent::class.java, "-6970546628142666303")
                        .registerSubtype(MenuLocationList::class.java, "5849053230719046330")
                        .registerSubtype(MenuExternal::class.java, "6551575312804833199")
                        .registerSubtype(MenuListByBlock::class.java, "-7866353629706066704")
                        .registerSubtype(MenuEditionsFolder::class.java, "-4595911251262047065")
                        .registerSubtype(MenuHighlightedFormats::class.java, "4232099388466116210")

                // This repeats the KeywordBlockLayout registration and label used in
                // getPageTemplateGson, so both Gson instances tag keyword blocks the same way.
                val blockTypeAdapterFactory = RuntimeTypeAdapterFactory.of(BlockLayoutBase::class.java)
                        .registerSubtype(KeywordBlockLayout::class.java, "-563512417107309855")

                // Both factories go on one builder, so a menu holding block layouts resolves each
                // level through its own factory.
                menuGson = GsonBuilder()
                        .registerTypeAdapterFactory(menuAdapterFactory)
                        .registerTypeAdapterFactory(blockTypeAdapterFactory)
                        .create()
            }
            return menuGson!!
        }

        private var historySettingsGson: Gson? = null
        /**
         * Only HistorySettings.Duration gets a custom adapter; every other type in the settings
         * goes through Gson's built-in handling.
         */
        fun getHistorySettingsGson(): Gson {
            if (historySettingsGson == null) {
                historySettingsGson = GsonBuilder()
                        .registerTypeAdapter(HistorySettings.Duration::class.java, HistorySettingsSerializer())
                        .create()
            }
            return historySettingsGson!!
        }

        /**
         * Builds the Gson for screen layouts and their blocks, which SelectedFrontPageStorage uses
         * for the selected front page.
         */
        fun getPageTemplateGson(): Gson {
            if (pageTemplateGson == null) {
                // ScreenLayout is registered as a subtype of itself, next to FrontPageLayout, so
                // plain screens also get a label.
                val screenTypeFactory = RuntimeTypeAdapterFactory.of(ScreenLayout::class.java)
                        .registerSubtype(ScreenLayout::class.java, "-5791291676507969170")
                        .registerSubtype(FrontPageLayout::class.java, "-3793136752511072223")

                val blockTypeAdapterFactory = RuntimeTypeAdapterFactory.of(BlockLayoutBase::class.java)
                        .registerSubtype(KeywordBlockLayout::class.java, "-563512417107309855")

                // KeywordBlockLayoutSerializer handles values typed exactly as KeywordBlockLayout,
                // while the block factory handles values declared as BlockLayoutBase.
                pageTemplateGson = GsonBuilder()
                        .registerTypeAdapter(KeywordBlockLayout::class.java, KeywordBlockLayoutSerializer())
                        .registerTypeAdapterFactory(screenTypeFactory)
                        .registerTypeAdapterFactory(blockTypeAdapterFactory)
                        .create()
            }
            return pageTemplateGson!!
        }

        private var downloadedProductGson: Gson? = null
        /**
         * Builds the Gson for downloaded editions: each stored product is one of the four
         * registered DownloadedProductBase subclasses, and Date values go through DateSerializer.
         */
        fun getDownloadedProductGson(): Gson {
            if (downloadedProductGson == null) {
                val downloadedProductAdapterFactory = RuntimeTypeAdapterFactory.of(DownloadedProductBase::class.java)
                        .registerSubtype(DownloadedEvdarixProduct::class.java, "-4354362933583346236")
                        .registerSubtype(DownloadedPdfProduct::class.java, "-5799063335526897095")
                        .registerSubtype(DownloadedBookPdfProduct::class.java, "-3613998633978352693")
                        .registerSubtype(DownloadedPagePdfProduct::class.java, "7839433556847923716")

                downloadedProductGson = GsonBuilder()
                        .registerTypeAdapterFactory(downloadedProductAdapterFactory)
                        .registerTypeAdapter(Date::class.java, DateSerializer())
                        .create()
            }
            return downloadedProductGson!!
        }

        private var readLaterContentGson: Gson? = null
        /**
         * Gson used by ReadLaterContentStorage, in which ReadLaterState values are read and
         * written by ReadLaterSateSerializer instead of by reflection.
         */
        fun getReadLaterContentGson(): Gson {
            if (readLaterContentGson == null) {
                readLaterContentGson = GsonBuilder()
                        .registerTypeAdapter(ReadLaterState::class.java, ReadLaterSateSerializer())
                        .create()
            }
            return readLaterContentGson!!
        }
        //endregion
    }
}
