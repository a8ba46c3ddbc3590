/*
 * Shows the detail of one event in a vertical recycler list and turns the user's taps into
 * calendar, map, share, gallery and navigation requests. onCreateView finds the views, creates the
 * ad and Taboola helpers and builds the adapter with them. onViewCreated then builds the view
 * model from detailUrl, sets up Taboola and observes two live data streams: one fills the
 * adapter's items and the other sets its zoom level. Adapter and action bar callbacks read
 * viewModel.leisureEvent and either start system intents or forward to the Listener held by the
 * base class. onDestroyView releases the views and destroys both helpers, and the getters recreate
 * the helpers for the next view.
 */
package com.e_i.presse.view.pso.detail

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.LoadingView
import com.e_i.presse.view.detailcontent.DetailActionBarView

import java.util.Calendar

class PsoDetailFragment : FragmentBase<PsoDetailFragment.Listener>(), DetailActionBarView.Listener, PsoDetailAdapter.Listener, PsoDetailAdapter.Provider {

    /**
     * Must be set before onViewCreated, because it is handed to the view model factory and to
     * Taboola there; when it is null, setTaboola does nothing.
     */
    var detailUrl: String? = null
    /**
     * Decides which listener callback a filter tap reaches in userHasClickedOnFilter.
     */
    var wasOpenedFromSearchScreen: Boolean = false

    private var viewModel: PsoDetailViewModel? = null
    private var actionBarView: DetailActionBarView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: LoadingView? = null

    private var adapter: PsoDetailAdapter? = null

    private var dfpAdLoaderHelper: DfpAdLoaderHelper? = null
    /**
     * Creates the helper on first use and reuses it until onDestroyView clears the field, so each
     * new view gets a fresh helper.
     */
    private fun getDfpAdLoaderHelper(): DfpAdLoaderHelper {
        if (dfpAdLoaderHelper == null) {
            dfpAdLoaderHelper = DfpAdLoaderHelper(activity)
        }
        return dfpAdLoaderHelper!!
    }

    private var taboolaLoaderHelper: TaboolaLoaderHelper? = null
    private fun getTaboolaLoaderHelper(): TaboolaLoaderHelper {
        if (taboolaLoaderHelper == null) {
            taboolaLoaderHelper = TaboolaLoaderHelper(context)
        }
        return taboolaLoaderHelper!!
    }

    /**
     * Gives the helper the page URL and whether the user counts as a subscriber; this is the same
     * instance the adapter received in onCreateView.
     */
    private fun setTaboola() {
        detailUrl?.let {
            getTaboolaLoaderHelper().setTaboolaPage(it)
            getTaboolaLoaderHelper().hasSubscription = BaseApplication.getApplication().userCapabilitiesHelper.handleAsSubscriber()
        }
    }

    /**
     * Returns the width in density-independent units, truncated. When the recycler is null or not
     * yet measured (width 0), the full screen width is used instead. Example: a measured width of
     * 1080 px at density 2.75 gives 392.7, which becomes 392.
     */
    override fun getAvailableWidth(): Int {
        return (recyclerView?.let {
            if (it.measuredWidth == 0)
                Resources.getSystem().displayMetrics.widthPixels.toFloat() / resources.displayMetrics.density
            else
                it.measuredWidth.toFloat() / resources.displayMetrics.density
        } ?: (Resources.getSystem().displayMetrics.widthPixels.toFloat() / resources.displayMetrics.density)).toInt()
    }

    // **********************************************************************************************
    // FRAGMENT LIFECYCLE
    // **********************************************************************************************
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_native_detail_layout
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class inflates getFragmentLayout; the !! assumes it returns a view.
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        actionBarView = view.findViewById<DetailActionBarView>(R.id.detail_action_bar)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        loadingView = view.findViewById(R.id.loading_view)

        // The fragment is both the adapter's listener and its provider, which is how the adapter
        // reaches getAvailableWidth.
        adapter = PsoDetailAdapter(getDfpAdLoaderHelper(), getTaboolaLoaderHelper(),this, this)

        recyclerView?.let { rv ->
            rv.adapter = adapter
        }

        recyclerView?.layoutManager = LinearLayoutManager(view.context)
        view.context?.let { context ->
            recyclerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }

        actionBarView?.setListener(this)
        // Both buttons are hidden, and their callbacks below do nothing.
        actionBarView?.setCommentButtonVisibility(false)
        actionBarView?.setSubscribeButtonVisibility(false)
        view.findViewById<View>(R.id.suggestionbar)?.setVisibility(View.GONE)
        view.findViewById<View>(R.id.status_bar_view)?.setVisibility(View.GONE)

        return view
    }

    override fun onDestroyView() {

        // The listener is cleared first so the action bar holds no link to this fragment once its
        // view is gone.
        actionBarView?.setListener(null)
        actionBarView = null
        loadingView = null
        recyclerView = null
        dfpAdLoaderHelper?.onDestroy()
        dfpAdLoaderHelper = null
        taboolaLoaderHelper?.onDestroyView()
        taboolaLoaderHelper = null

        super.onDestroyView()
    }

    override fun shouldHideBottomNavigationBar(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider scoped to this fragment returns the existing view model when the view
        // is recreated, so the factory and detailUrl only matter the first time.
        val factory = PsoDetailViewModel.Factory(BaseApplication.getApplication(), detailUrl)
        val viewModel = ViewModelProvider(this, factory).get(PsoDetailViewModel::class.java)

        this.viewModel = viewModel

        setTaboola()

        // The loading view stays until the first non-empty item list arrives.
        loadingView?.setVisibility(View.VISIBLE)

        // A null or empty list is not shown; the fragment asks the listener to go back instead.
        viewModel?.detailItemLiveData?.observe(viewLifecycleOwner) { itemList: List<PsoDetailViewModel.PsoDetailItem>? ->
            if (itemList.isNullOrEmpty()) {
                (listener as Listener?)?.userHasClickedOnBackButton()
            } else {
                adapter?.itemList = itemList
                loadingView?.setVisibility(View.GONE)
            }
        }

        viewModel?.zoomLiveData?.observe(
            viewLifecycleOwner,
            Observer { value: Float? ->
                if (this@PsoDetailFragment.view != null && value != null) {
                    // Zoom is applied only while the fragment has a view and the value is not
                    // null.
                    adapter?.zoomLevel = value
                }
            })
    }

    // **********************************************************************************************
    // ACTION BAR VIEW LISTENER
    // **********************************************************************************************
    override fun userHasClickedOnBackButton() {
        (listener as Listener?)?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnZoom() {
        // The zoom button opens the display settings through the listener.
        listener?.userHasClickedOnDisplaySettingsButton()
    }

    override fun userHasClickedOnCommentButton() {
        // do nothing
    }

    override fun userHasClickedOnSubscribeButton() {
        // do nothing
    }

    // **********************************************************************************************
    // PSO Detail Adapter listener
    // **********************************************************************************************
    override fun userHasClickedOnAddToCalendar() {

        // Nothing happens when no event is loaded.
        val event = viewModel?.leisureEvent

        if (event != null) {
            val beginTime = Calendar.getInstance()
            val endTime = Calendar.getInstance()
            beginTime.setTime(event.dates?.startDate)
            endTime.setTime(event.dates?.endDate)
            // Builds "location, address city" from the parts that are present. Example: location
            // "Hall", address "Main St 1", city "Town" gives "Hall, Main St 1 Town"; with only a
            // city it is just "Town".
            var location = ""

            if (!event.location.isNullOrEmpty()) {
                location = "${event.location}, "
            }
            if (!event.address.isNullOrEmpty()) {
                location += "${event.address} "
            }
            location += event.city

            // ACTION_INSERT on the events URI opens the calendar editor prefilled; the description
            // is followed by a blank line and the event's full URL, and the time is marked busy.
            val intent = Intent(Intent.ACTION_INSERT).apply {
                data = CalendarContract.Events.CONTENT_URI
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.timeInMillis)
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.timeInMillis)
                putExtra(Events.TITLE, event.title)
                putExtra(
                    Events.DESCRIPTION,
                    "${event.description}\n\n${event.fullUrl}"
                )
                putExtra(Events.EVENT_LOCATION, location)
                putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
            }
            startActivity(intent)
        }
    }

    override fun userHasClickedOnImage() {
        val event = viewModel?.leisureEvent
        event?.image?.let { image ->
            val imageList: MutableList<Image> = mutableListOf()
            // The event's single image is wrapped in a one-item list; no content object is passed
            // to the gallery.
            imageList.add(Image(image.imageUrl, image.description))
            listener?.userHasClickedOnGallery(null, imageList)
        }
    }

    override fun userHasClickedOnOpenMap() {

        val event = viewModel?.leisureEvent

        event?.let { leisureEvent ->
            val label =
                if (!leisureEvent.location.isNullOrEmpty()) {
                    leisureEvent.location
                } else if (!leisureEvent.address.isNullOrEmpty()) {
                    "${leisureEvent.address} ${leisureEvent.city}"
                } else {
                    leisureEvent.city
                }
            // The geo URI centres on the coordinates, and the q part drops a pin with the label in
            // parentheses. Example: latitude 48.1, longitude 11.5, label "Hall" gives
            // "geo:48.1,11.5?q=48.1,11.5(Hall)".
            val uriString =
                "geo:${leisureEvent.latitude},${leisureEvent.longitude}" +
                "?q=${leisureEvent.latitude},${leisureEvent.longitude}($label)"
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uriString)
            )
            // Restricts the intent to the Google Maps app instead of letting the system choose a
            // handler.
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent)
        }
    }

    override fun userHasClickedOnFilter(filterUrl: String) {
        // When the fragment was opened from search, the filter URL is passed back as a filter;
        // otherwise it is opened as a new search link.
        if (wasOpenedFromSearchScreen) {
            listener?.userHasClickedOnPsoFilter(filterUrl)
        } else {
            listener?.userHasClickedOnPsoSearchLink(filterUrl)
        }
    }

    override fun userHasClickedOnLink(url: String) {
        listener?.userHasClickedOnLink(url)
    }

    override fun userHasClickedOnShareButton() {
        // Shares the title and the full URL on separate lines as plain text through the system
        // chooser.
        viewModel?.leisureEvent?.let { leisureEvent ->
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    "${leisureEvent.title}\n${leisureEvent.fullUrl}"
                )
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.common_accessibility_share)))
        }
    }

    override fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean) {
        // Forwards the Taboola tap together with its organic flag to the listener.
        listener?.userHasClickedOnTaboolaContent(url, isOrganic)
    }

    // **********************************************************************************************
    // LISTENER
    // **********************************************************************************************
    interface Listener : FragmentBaseListener {
        fun userHasClickedOnDisplaySettingsButton()
        fun userHasClickedOnLink(url: String)
        /**
         * Receives filter URLs when the fragment was opened from the search screen.
         */
        fun userHasClickedOnPsoFilter(url: String)
        /**
         * Receives filter URLs when the fragment was opened from anywhere else.
         */
        fun userHasClickedOnPsoSearchLink(url: String)
        /**
         * This fragment always passes null content and a list holding one image.
         */
        fun userHasClickedOnGallery(content: ContentBase?, imageList: MutableList<Image>?)
        fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean)
    }
}
