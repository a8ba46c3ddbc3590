/*
 * Shows an in-app purchase offer screen and starts the purchase flow. onCreateView binds the
 * views, wires the click handlers and hides the scrolling content. onActivityCreated builds the
 * view model from purchaseOrigin and observes four streams: product information, purchase result,
 * authentication completion and authentication state. Product data fills the texts, image, theme
 * colours and product list, and sets viewModel.productId to the first product. A product tap
 * overwrites that id, and the subscribe click hands off to launchInAppPurchase. The observers use
 * lateinit views, so onCreateView must have run before any of them fires.
 */
package com.e_i.presse.view.purchase

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.purchase.ProductTheme
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedTextAfterText
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.common.MessageDialog
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils
import kotlin.jvm.JvmField

/**
 * Handles clicks on the back, connection and subscribe views, and receives product taps from
 * InAppProductInformationAdapter.
 */
class InAppPurchaseFragment : FragmentBase<InAppPurchaseFragment.Listener>(), View.OnClickListener, InAppProductInformationAdapter.Listener {
    /**
     * Null until onActivityCreated assigns it. onClick checks for null before use, while the
     * observers and userHasClickedOnProduct rely on it already being set.
     */
    var viewModel: InAppPurchaseFragmentViewModel? = null

    /**
     * Read only when the view model factory is built in onActivityCreated, so it must be set
     * before then or the empty default is used.
     */
    @JvmField
    var purchaseOrigin: String = ""

    /**
     * Back navigation goes through userHasClickedOnBackButton, which is not declared here and so
     * comes from FragmentBaseListener.
     */
    interface Listener : FragmentBaseListener {
        fun userHasClickedOnConnectionButton()
        /**
         * This fragment only ever passes true.
         */
        fun userHasSuccessfullyPurchased(fromInApp: Boolean)
    }

    private lateinit var backButton: ImageView
    private lateinit var imageView: ImageView
    private lateinit var loadingView: View
    private lateinit var descriptionTextView: CustomTextView
    private lateinit var descriptionRecyclerView: RecyclerView
    private lateinit var subtitleTextView: CustomTextView
    private lateinit var titleTextView: CustomTextView
    private lateinit var promoteTextView: CustomTextView
    private lateinit var dateEndTextView: CustomTextView
    private lateinit var connectionTextView: CustomTextView
    private lateinit var subscribeButton: CustomTextView

    private lateinit var adapter: InAppProductInformationAdapter
    /**
     * Root view returned by the base class. The observers look up nested_scrollview through it on
     * each update.
     */
    private lateinit var mainView : View

    /**
     * Four separate mappings set the screen background, the text colour, the promote label
     * background and the promote label text colour. The two background mappings list every
     * constant without an else, so a new ProductTheme constant needs a branch in both. For
     * example, RED gives a red background, black text, a red promote background and white promote
     * text. BLACK gives a black background, white text, a black promote background and black
     * promote text.
     */
    private fun handleTheme(theme: ProductTheme) {
        val context = requireContext()

        // Background
        val backgroundColorId = when (theme) {
            ProductTheme.WHITE_BLUE, ProductTheme.WHITE_RED -> R.color.purchase_theme_white_background
            ProductTheme.RED -> R.color.purchase_theme_red_background
            ProductTheme.BLUE -> R.color.purchase_theme_blue_background
            ProductTheme.BLACK -> R.color.purchase_theme_black_background
            ProductTheme.GREEN -> R.color.purchase_theme_green_background
            ProductTheme.LUCK -> R.color.purchase_theme_luck_background
            ProductTheme.WINTER_SALES -> R.color.purchase_theme_wintersales_background
            ProductTheme.GIFT_CARD -> R.color.purchase_theme_giftcard_background
            ProductTheme.SUMMER -> R.color.purchase_theme_summer_background
            ProductTheme.BACK_TO_SCHOOL -> R.color.purchase_theme_backtoschool_background
            ProductTheme.FLASH_SALES -> R.color.purchase_theme_flashsales_background
            ProductTheme.CHRISTMAS -> R.color.purchase_theme_christmas_background
        }
        mainView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorId))

        // Text color
        val textColorId = when (theme) {
            // The white and plain red or blue themes get black text; every other theme gets white
            // text.
            ProductTheme.WHITE_BLUE, ProductTheme.WHITE_RED, ProductTheme.RED, ProductTheme.BLUE -> R.color.text_color_black
            else -> R.color.invariant_white
        }
        titleTextView.setTextColor(ContextCompat.getColor(context, textColorId))
        subtitleTextView.setTextColor(ContextCompat.getColor(context, textColorId))
        descriptionTextView.setTextColor(ContextCompat.getColor(context, textColorId))
        dateEndTextView.setTextColor(ContextCompat.getColor(context, textColorId))
        connectionTextView.setTextColor(ContextCompat.getColor(context, textColorId))

        // Recommendation
        val recommendationBackgroundColorId = when (theme) {
            ProductTheme.WHITE_RED -> R.color.purchase_theme_white_red_recommend_background
            ProductTheme.WHITE_BLUE -> R.color.purchase_theme_white_blue_recommend_background
            ProductTheme.RED -> R.color.purchase_theme_red_recommend_background
            ProductTheme.BLUE -> R.color.purchase_theme_blue_recommend_background
            ProductTheme.BLACK -> R.color.purchase_theme_black_recommend_background
            ProductTheme.GREEN -> R.color.purchase_theme_green_recommend_background
            ProductTheme.LUCK -> R.color.purchase_theme_luck_recommend_background
            ProductTheme.WINTER_SALES -> R.color.purchase_theme_wintersales_recommend_background
            ProductTheme.GIFT_CARD -> R.color.purchase_theme_giftcard_recommend_background
            ProductTheme.SUMMER -> R.color.purchase_theme_summer_recommend_background
            ProductTheme.BACK_TO_SCHOOL -> R.color.purchase_theme_backtoschool_recommend_background
            ProductTheme.FLASH_SALES -> R.color.purchase_theme_flashsales_recommend_background
            ProductTheme.CHRISTMAS -> R.color.purchase_theme_christmas_recommend_background
        }
        promoteTextView.setBackgroundColor(ContextCompat.getColor(context, recommendationBackgroundColorId))

        // Recommendation text color
        val recommendationTextColorId = when (theme) {
            // These four themes get black promote text; all others get white.
            ProductTheme.BLACK, ProductTheme.LUCK, ProductTheme.SUMMER, ProductTheme.BACK_TO_SCHOOL -> R.color.text_color_black
            else -> R.color.invariant_white
        }
        promoteTextView.setTextColor(ContextCompat.getColor(context, recommendationTextColorId))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory passes purchaseOrigin into the view model, so changing purchaseOrigin later
        // has no effect on this instance.
        val factory = InAppPurchaseFragmentViewModel.Factory(BaseApplication.getApplication(), purchaseOrigin)
        viewModel = ViewModelProvider(this, factory).get(InAppPurchaseFragmentViewModel::class.java)

        // Only success and error results are handled. Any other state leaves nested_scrollview
        // hidden, as set at the end of onCreateView.
        viewModel!!.inAppProductsInformation.observe(viewLifecycleOwner) { productsInformation ->
            productsInformation?.let {
                if (it.isSuccess) {
                    val body = it.data

                    body?.let {
                        // Called with the raw product list, which may be null.
                        viewModel!!.tagProductDisplay(it.products)

                        // Set first product
                        if (it.products?.isNotEmpty() != false) {
                            if (it.products?.get(0) != null) {
                                viewModel!!.productId = it.products?.get(0)!!.id
                            }
                        }

                        // Show layout
                        mainView.findViewById<View>(R.id.nested_scrollview).visibility = View.VISIBLE

                        // Set image
                        if (it.image?.isNotEmpty() == true) {
                            imageView.visibility = View.VISIBLE
                            ImageLoadingUtils.loadImageFromUrl(imageView, it.image, ImageView.ScaleType.FIT_CENTER)
                        } else {
                            imageView.visibility = View.GONE
                        }

                        // Set title
                        titleTextView.text = it.title
                        subtitleTextView.text = it.subtitle
                        viewModel!!.setProductSubtitle(it.subtitle!!)

                        // Set description
                        var description = StringBuilder()
                        // Null and empty entries are skipped. For example, ["A", "", null, "B"]
                        // becomes "• A\n• B\n", including the trailing newline.
                        it.description!!.forEach { item ->
                            if (item?.isNotEmpty() == true) {
                                description.append("• ").append(item).append("\n")
                            }
                        }
                        descriptionTextView.text = description.toString()

                        // Without an end date, a fixed label is shown. Otherwise the
                        // inapp_label_end format receives the date from getLightDateUtcFormat.
                        if (it.end == null) {
                            dateEndTextView.text = getString(R.string.inapp_label_end_light)
                        } else {
                            dateEndTextView.text = String.format(getString(R.string.inapp_label_end), DateToStringUtils.getLightDateUtcFormat(it.end))
                        }

                        // Set label promote
                        if (it.promoteText?.isNotEmpty() == true) {
                            promoteTextView.visibility = View.VISIBLE
                            promoteTextView.text = it.promoteText
                        } else {
                            promoteTextView.visibility = View.GONE
                        }

                        // Set link
                        val text = requireContext().resources.getString(R.string.common_action_haveaccount_seg1)
                        val underline = requireContext().resources.getString(R.string.common_action_haveaccount_seg2)
                        // Shows the first segment followed by the second segment underlined. Its
                        // visibility is controlled separately by the isUserAuthenticated observer.
                        connectionTextView._setUnderlinedTextAfterText(text, underline)

                        // Theme change
                        handleTheme(productsInformation!!.data!!.theme)
                        // The adapter gets the same theme as the fragment so the product rows
                        // match the screen colours. It must be set before the product list is
                        // handed over.
                        adapter.setTheme(productsInformation!!.data!!.theme)

                        // Update list
                        adapter.setProductDescriptions(body.products)
                    }
                } else if (it.isError) {
                    // On error, the content is hidden, an alert is shown and back navigation is
                    // requested right away, without waiting for the dialog to be dismissed.
                    mainView.findViewById<View>(R.id.nested_scrollview).visibility = View.GONE
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(getString(R.string.inapp_message_error)).setTitle("Erreur")

                    val dialog = builder.create()
                    dialog.show()
                    listener!!.userHasClickedOnBackButton()
                }
            }
        }

        // A loading result shows the overlay. Any finished result hides it and re-enables
        // subscribeButton, which onClick disabled. On success, the listener either reports the
        // purchase (when viewModel.userValue is null) or simply goes back. AppsFlyer and analytics
        // tagging happen only when the result carries a price.
        viewModel!!.getInAppPurchase().observe(viewLifecycleOwner) { purchaseResource ->
            purchaseResource?.let {
                if (!it.isLoading){
                    subscribeButton.isEnabled = true
                    loadingView.visibility = View.GONE
                    if (it.isSuccess) {
                        listener?.let { listener ->
                            if(viewModel!!.userValue == null){
                                listener.userHasSuccessfullyPurchased(true)
                            } else {
                                listener.userHasClickedOnBackButton()
                            }
                        }

                        it.data?.let { data->
                            data.price?.let {price->
                                AppsFlyerAnalyticsHelper.logSuccessfulInAppPurchase(context, price)
                                // A null order id is sent as an empty string.
                                viewModel!!.tagSuccessfulPurchase(data.purchaseOrder?.orderId?.takeIf {it.isNotEmpty()} ?: "")
                            }
                        }
                    } else if (it.isError) {
                        // An empty error message is replaced by the generic common_error_data
                        // string.
                        val errorMessage = if ((it as ResourceError<*>).message.isEmpty()) getString(R.string.common_error_data)
                        else it.message

                        val dialog = MessageDialog.newInstance(R.string.common_msg_info, errorMessage, R.string.common_action_ok, InAppPurchaseErrorDialogListener())
                        dialog.show(childFragmentManager, "error")
                    }
                } else {
                    loadingView.visibility = View.VISIBLE
                }
            }
        }

        // Go back once the user has authenticated
        viewModel!!.hasUserAuthenticated().observe(viewLifecycleOwner) {
            // Null and false are ignored; only true triggers back navigation.
            if (it != null && it && listener != null){
                listener!!.userHasClickedOnBackButton()
            }
        }

        // Observer authenticated
        viewModel!!.isUserAuthenticated().observe(viewLifecycleOwner) {
            it?.let {
                // INVISIBLE hides the link but keeps its space in the layout, so the content below
                // does not shift.
                connectionTextView.visibility = if(it) View.INVISIBLE else View.VISIBLE
            }
        }

        // Both screen-display tags fire on every onActivityCreated call, independently of whether
        // products load.
        AnalyticsHelper.tagInAppPurchaseScreen()
        AppsFlyerAnalyticsHelper.logProposedInAppPurchase(context)
    }

    /**
     * Each of the three ids receives this listener in onCreateView. The subscribe listener is
     * registered only when the purchase feature is active.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_button -> listener?.userHasClickedOnBackButton()

            R.id.connection_button -> {
                listener?.let {
                    AnalyticsHelper.tagClickOnConnectionInInAppPurchase()
                    it.userHasClickedOnConnectionButton()
                }
            }

            R.id.subscribe_button -> {
                if (viewModel != null) {
                    // Disabled to block repeated taps. It is re-enabled by the purchase observer
                    // once the result is no longer loading.
                    subscribeButton.isEnabled = false
                    // productId may still be null if no product was received or tapped.
                    AnalyticsHelper.tagClickOnSubscribeInOfferPresentation(viewModel!!.productId)
                    viewModel!!.launchInAppPurchase(activity, isUserAuthenticated())
                }
            }
        }
    }

    override fun shouldStatusBarBeColorized(): Boolean {
        return false
    }

    override fun shouldHideBottomNavigationBar(): Boolean {
        return true
    }

    /**
     * Layout resource for the base class, whose onCreateView produces mainView.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subscription_layout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! asserts that the base class returned a view. Every lookup below depends on it.
        mainView = super.onCreateView(inflater, container, savedInstanceState)!!

        // Set height
        mainView.findViewById<View>(R.id.status_bar_view).let {
            val layoutParams = it.layoutParams
            // Sizes the spacer view to the device status bar height.
            layoutParams.height = ViewUtils.getStatusBarHeight(mainView.context)
            it.layoutParams = layoutParams
        }

        // Buttons
        backButton = mainView.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)

        imageView = mainView.findViewById(R.id.subscription_imageview)
        loadingView = mainView.findViewById(R.id.loading_view)
        descriptionTextView = mainView.findViewById(R.id.subscription_description_textview)
        descriptionRecyclerView = mainView.findViewById(R.id.subscription_products_listview)
        subtitleTextView = mainView.findViewById<CustomTextView>(R.id.subscription_subtitle_textview)
        titleTextView = mainView.findViewById<CustomTextView>(R.id.subscription_title_textview)
        promoteTextView = mainView.findViewById<CustomTextView>(R.id.promote_textview)
        dateEndTextView = mainView.findViewById(R.id.subscription_dateEnd_label)
        connectionTextView = mainView.findViewById(R.id.connection_button)
        connectionTextView.setOnClickListener(this)

        adapter = InAppProductInformationAdapter(this)
        // Vertical list whose scrolling is left to the enclosing nested scroll view.
        descriptionRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        descriptionRecyclerView.isNestedScrollingEnabled = false
        descriptionRecyclerView.adapter = adapter

        // Check tablet
        if (mainView.resources.getBoolean(R.bool.is_tablet)) {
            val layoutManager = GridLayoutManager(context, 2)
            descriptionRecyclerView.layoutManager = layoutManager
        }

        subscribeButton = mainView.findViewById(R.id.subscribe_button)
        // With purchasing off, the button is hidden and never gets a listener, so subscribe clicks
        // cannot occur.
        if (ApplicationData.isPurchaseFeatureActivated()){
            subscribeButton.setOnClickListener(this)
        } else {
            subscribeButton.visibility = View.GONE
        }

        // Stays hidden until the product information observer receives a success.
        mainView.findViewById<View>(R.id.nested_scrollview).visibility = View.GONE

        return mainView
    }

    override fun onDestroyView() {
        // Listeners are detached before the base teardown so the released views no longer
        // reference this fragment.
        backButton.setOnClickListener(null)
        subscribeButton.setOnClickListener(null)
        connectionTextView.setOnClickListener(null)
        super.onDestroyView()
    }

    /**
     * Overwrites the default first-product id chosen in the product observer. A null id is stored
     * and tagged as it is.
     */
    override fun userHasClickedOnProduct(productId: String?) {
        viewModel!!.productId = productId
        AnalyticsHelper.userHasTouchedProduct(productId)
    }
}
