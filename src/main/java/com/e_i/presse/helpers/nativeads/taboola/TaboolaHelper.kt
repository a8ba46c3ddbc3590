/*
 * Wraps the Taboola SDK. It initializes the SDK when the app enables it, creates classic pages
 * from an absolute URL and a page type, and builds units whose placement and mode depend on page
 * kind, position index, tablet layout and subscription. Every unit builder returns null until
 * initialize has succeeded, so initialize must run before any widget or feed is requested. Clicks
 * on each built unit are forwarded, with the organic flag, to a listener held through a weak
 * reference, so the units do not keep that listener alive.
 */
package com.e_i.presse.helpers.nativeads.taboola

import android.content.Context
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.ei.utils.Log
import com.taboola.android.TBLClassicPage
import com.taboola.android.TBLClassicUnit
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.listeners.TBLClassicListener
import java.lang.ref.WeakReference

object TaboolaHelper {

    private const val FEED_MODE_00 = "thumbs-feed-a-new"
    private const val FEED_MODE_01 = "thumbs-feed-b-new"
    private const val FEED_MODE_1 = "thumbs-feed-01-new"

    const val WEB_FEED_MODE = "thumbs-feed-01-new"

    private const val WIDGET_MODE_X = "thumbnails-a-stream-new"

    private const val TABLET_WIDGET_MODE_X = "thumbnails-a-stream-tablet-new"

    private const val FEED_PLACEMENT_00 = "Below Article Thumbnails Native 1a New"
    private const val FEED_PLACEMENT_01 = "Below Article Thumbnails Native 1b New"
    private const val FEED_PLACEMENT_1 = "Below Article Thumbnails Native 2 New"
    private const val FEED_PLACEMENT_FOR_SUBSCRIBERS_00 = "Below Article Thumbnails Native 1a - Abonne New"
    private const val FEED_PLACEMENT_FOR_SUBSCRIBERS_01 = "Below Article Thumbnails Native 1b - Abonne New"
    private const val FEED_PLACEMENT_FOR_SUBSCRIBERS_1 = "Below Article Thumbnails Native 2 - Abonne New"

    const val WEB_FEED_PLACEMENT = "Below Article Thumbnails New"
    const val WEB_FEED_PLACEMENT_FOR_SUBSCRIBERS = "Below Article Thumbnails - Abonne New"

    private const val WIDGET_LIST_PLACEMENT_0 = "Below List Thumbnails New"
    private const val WIDGET_HOMEPAGE_PLACEMENT_0 = "Below Homepage Thumbnails New"
    private const val WIDGET_LIST_PLACEMENT_X = "Below List Thumbnails Stream New"
    private const val WIDGET_HOMEPAGE_PLACEMENT_X = "Below Homepage Thumbnails Stream New"

    private const val WIDGET_LIST_PAGE_TYPE = "category"
    private const val WIDGET_HOMEPAGE_PAGE_TYPE = "homepage"

    private const val FEED_PAGE_TYPE = "article"

    const val WEB_FEED_CONTAINER = "taboola-ad"

    /**
     * Set only by initialize and read by isReady, which gates every unit builder.
     */
    private var isInitialized = false

    /**
     * Receives the clicked URL and whether the clicked item is organic, from any unit built here.
     */
    interface Listener {
        fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean)
    }

    /**
     * The relative URL is concatenated directly after the website base URL, and the page is typed
     * as an article.
     */
    fun getPageForContentDetail(relativeContentUrl: String): TBLClassicPage {
        return Taboola.getClassicPage(
                ApplicationData.getWebsiteBaseUrl() + relativeContentUrl,
                FEED_PAGE_TYPE)
    }

    fun getPageForList(isHomepage: Boolean, relativePageUrl: String): TBLClassicPage {
        return Taboola.getClassicPage(
                ApplicationData.getWebsiteBaseUrl() + relativePageUrl,
                if (isHomepage) WIDGET_HOMEPAGE_PAGE_TYPE else WIDGET_LIST_PAGE_TYPE
        )
    }

    /**
     * Builds a list or homepage widget, or returns null while the SDK is not ready.
     */
    fun getWidget(context: Context, taboolaPage: TBLClassicPage, widgetIndex: Int, isHomepage: Boolean, listener: WeakReference<TaboolaHelper.Listener>): TBLClassicUnit? {
        if (isReady()) {

            // Index 0 uses the plain placement. Any other index is appended to the stream
            // placement name, so homepage index 3 gives "Below Homepage Thumbnails Stream New3".
            val placement = if (isHomepage) {
                if (widgetIndex == 0) WIDGET_HOMEPAGE_PLACEMENT_0
                else WIDGET_HOMEPAGE_PLACEMENT_X + widgetIndex
            } else {
                if (widgetIndex == 0) WIDGET_LIST_PLACEMENT_0
                else WIDGET_LIST_PLACEMENT_X + widgetIndex
            }
            // The is_tablet boolean resource selects the tablet stream mode. The mode does not
            // depend on the index.
            val mode =  if (context.resources.getBoolean(R.bool.is_tablet)) TABLET_WIDGET_MODE_X else WIDGET_MODE_X

            // The fourth argument is 0 for these widgets and 1 for the units built in
            // getFeedWidget.
            val adUnit = taboolaPage.build(
                    context,
                    placement,
                    mode,
                    0,
                    object : TBLClassicListener() {
                        // Always returns false. The URL is forwarded only when it is non-null and
                        // the listener has not been cleared.
                        override fun onItemClick(placementName: String?, itemId: String?, clickUrl: String?, isOrganic: Boolean, customData: String?): Boolean {
                            clickUrl?.run {
                                listener.get()?.userHasClickedOnTaboolaContent(this, isOrganic)
                            }
                            return false
                        }
                    }
            )
            return adUnit
        }
        return null
    }

    /**
     * The bottom feed is index 2 of getFeedWidget. getDetailContentWidget maps first to 0 and
     * otherwise to 1, so detail content uses three distinct feed positions.
     */
    fun getFeed(context: Context, taboolaPage: TBLClassicPage, hasSubscription: Boolean, listener: WeakReference<TaboolaHelper.Listener>): TBLClassicUnit? {
        return getFeedWidget(context, taboolaPage, 2, hasSubscription, listener)
    }

    fun getDetailContentWidget(context: Context, taboolaPage: TBLClassicPage, first: Boolean, hasSubscription: Boolean, listener: WeakReference<TaboolaHelper.Listener>): TBLClassicUnit? {
        return getFeedWidget(context, taboolaPage, if (first) 0 else 1, hasSubscription, listener)
    }

    private fun getFeedWidget(context: Context, taboolaPage: TBLClassicPage, index: Int,
                              hasSubscription: Boolean, listener: WeakReference<TaboolaHelper.Listener>): TBLClassicUnit? {
        if (isReady()) {

            val placement: String
            val feedType: String
            // Index 2 picks the "2" placement and mode. Any other index counts as 0 or 1, with 0
            // picking the "a" variant and everything else the "b" variant. For example, index 1
            // for a subscriber gives FEED_PLACEMENT_FOR_SUBSCRIBERS_01 with FEED_MODE_01.
            if (index == 2) {
                placement = if (hasSubscription) FEED_PLACEMENT_FOR_SUBSCRIBERS_1 else FEED_PLACEMENT_1
                feedType = FEED_MODE_1
            } else {
                placement = if (hasSubscription)
                    if (index == 0) FEED_PLACEMENT_FOR_SUBSCRIBERS_00 else FEED_PLACEMENT_FOR_SUBSCRIBERS_01
                else if (index == 0) FEED_PLACEMENT_00 else FEED_PLACEMENT_01
                feedType = if (index == 0) FEED_MODE_00 else FEED_MODE_01
            }
            return taboolaPage.build(context, placement, feedType, 1, object : TBLClassicListener() {
                override fun onItemClick(placementName: String?, itemId: String?, clickUrl: String?, isOrganic: Boolean, customData: String?): Boolean {
                    clickUrl?.run {
                        listener.get()?.userHasClickedOnTaboolaContent(this, isOrganic)
                    }
                    return false
                }
            })
        } else return null
    }

    /**
     * Does nothing when Taboola is disabled, leaving isInitialized as it was. An exception from
     * Taboola.init is logged and leaves the helper not ready, so all builders keep returning null.
     */
    fun initialize() {
        if (ApplicationData.isTaboolaEnabled()) {
            isInitialized = try {
                Taboola.init(TBLPublisherInfo(ApplicationData.getTaboolaPublisherId()))
                true
            } catch (e: Exception) {
                Log.e(e)
                false
            }
        }
    }

    /**
     * True only after a Taboola.init call inside initialize completed without throwing.
     */
    fun isReady(): Boolean {
        return isInitialized
    }

}
