/*
 * Caches Taboola units per item index for one screen, building each on first request through
 * TaboolaHelper for the page set last by setTaboolaPage. A page must be set and the context must
 * still be alive before any unit can be created; otherwise the calls return null. Each new unit is
 * tagged for dark mode when the app is dark, stored in the cache, and asked once to fetch its
 * content. onDestroyView detaches and destroys the cached units and empties the cache, so later
 * requests build fresh ones.
 */
package com.e_i.presse.helpers.nativeads.taboola

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import com.e_i.presse.extensions._isAppInDarkMode
import com.taboola.android.TBLClassicPage
import com.taboola.android.TBLClassicUnit
import java.lang.ref.WeakReference

class TaboolaLoaderHelper(context: Context?) {
    companion object {
        private const val DARK_MODE_KEY = "darkMode"
        private const val DARK_MODE_ON = "true"
    }

    private var taboolaPage : TBLClassicPage? = null
    /**
     * Held weakly so this helper does not keep the screen's context alive. Once it is cleared, no
     * new unit can be built.
     */
    private val context = WeakReference(context)

    var hasSubscription = false
    /**
     * Keyed only by the item's index, so a feed item and a widget item with the same index share
     * one slot.
     */
    private val taboolaUnits = SparseArray<TBLClassicUnit>()

    private fun initTaboolaView(taboolaItem: TaboolaItem,listener : WeakReference<TaboolaHelper.Listener>) : TBLClassicUnit? {
        // Builds only when nothing is cached for the index. A null unit from TaboolaHelper, for
        // example before initialization, is stored as null, which get reports as absent, so a
        // later call tries again.
        val taboolaView = if(context.get() != null && taboolaPage != null && taboolaUnits.get(taboolaItem.index()) == null) {
            when {
                taboolaItem.isFeed() -> {
                    if (taboolaItem.index() == 2) {
                        TaboolaHelper.getFeed(context.get()!!,taboolaPage!!,hasSubscription,listener)
                    }else {
                        TaboolaHelper.getDetailContentWidget(context.get()!!,taboolaPage!!,taboolaItem.index() == 0,hasSubscription,listener)
                    }
                }
                else -> {
                    TaboolaHelper.getWidget(context.get()!!,taboolaPage!!,taboolaItem.index(),taboolaItem.isHomePage(),listener)
                }
            }.also { taboolaView_ ->
                if (context.get()!!._isAppInDarkMode() && taboolaView_ != null) taboolaView_.setUnitExtraProperties(hashMapOf(DARK_MODE_KEY to DARK_MODE_ON))
                taboolaUnits.put(taboolaItem.index(),taboolaView_)
            }
        } else null
        // fetchContent runs only on a freshly built unit, never on a cached one.
        taboolaView?.fetchContent()

        return taboolaView
    }

    /**
     * Returns the cached unit when present; otherwise it builds, caches and fetches one. The
     * listener is wrapped weakly, so the caller must keep it referenced.
     */
    fun getTaboolaView(taboolaItem: TaboolaItem,listener: TaboolaHelper.Listener) : TBLClassicUnit? {
        return if (taboolaUnits.get(taboolaItem.index()) == null)  {
            initTaboolaView(taboolaItem,WeakReference(listener))
        } else taboolaUnits.get(taboolaItem.index())
    }

    fun onDestroyView() {
        val size = taboolaUnits.size()

        if (size >= 0) {
            var i = 0
            while (true) {
                val taboolaView = taboolaUnits.get(i)
                if (taboolaView != null) {
                    // Each unit found is removed from its parent before its children are removed
                    // and it is destroyed.
                    if (taboolaView.parent != null) (taboolaView.parent as ViewGroup).removeView(taboolaView)
                    taboolaView.removeAllViews()
                    taboolaView.onDestroy()
                }
                if (i == size) break
                ++i
            }
        }
        taboolaUnits.clear()
    }

    /**
     * A refresh drops all cached units, so the next getTaboolaView call builds and fetches again.
     */
    fun onPageRefresh() {
        this.onDestroyView()
    }

    fun preloadTaboolaView(taboolaItem: TaboolaItem, listener : TaboolaHelper.Listener) {
        if (taboolaUnits.get(taboolaItem.index()) == null) initTaboolaView(taboolaItem,WeakReference(listener))
    }

    /**
     * Replaces the page but keeps cached units, which were built for the previous page until
     * onDestroyView clears them.
     */
    fun setTaboolaPage(isHomepage : Boolean, relativePageUrl : String) {
        taboolaPage = TaboolaHelper.getPageForList(isHomepage, relativePageUrl)
    }

    fun setTaboolaPage(relativeContentUrl: String) {
        taboolaPage = TaboolaHelper.getPageForContentDetail(relativeContentUrl)
    }
}
