/*
 * A compound search form inflates its own layout and routes every field's clicks, focus changes
 * and text changes back to itself, dispatching each event by comparing which child view raised it.
 * The where field runs a two-way location lookup: typing asks the host through Listener for
 * matching locations, the host answers through setLocations, and a pick in the popup arrives
 * through LocationAdapter.Listener. The search button turns the current field contents into a
 * SearchParameters sent to the host, and setParameters loads such an object back into the fields.
 * Two pieces of state are shared between the handlers: the category list, which maps keys to
 * spinner positions, and the key of the chosen location.
 */
package com.e_i.presse.view.pso.search

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.TypefaceUtils
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own TextWatcher, focus listener, click listener and location-pick listener, so all
 * child events land in the overrides below.
 */
class PsoSearchFormView
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
        ConstraintLayout(context, attrs, defStyle),
        TextWatcher,
        View.OnFocusChangeListener,
        View.OnClickListener, LocationAdapter.Listener {

    // Host callback; while it is null, location lookups and search submissions are dropped.
    var listener: Listener? = null

    private var categorySpinner: Spinner? = null
    private var keyWordTextBox: EditText? = null
    private var whereTextBox: EditText? = null
    private var startDateTextBox: CustomTextView? = null
    private var endDateTextBox: CustomTextView? = null

    private var searchButton: ImageView? = null

    private var keywordReset: ImageView? = null
    private var whereReset: ImageView? = null
    private var startDateReset: ImageView? = null
    private var endDateReset: ImageView? = null

    // Kept only so getCategoryPosition can turn a category key back into a spinner index.
    private var categories: List<Category>? = null
    private var locationAdapter: LocationAdapter? = null

    private var extendedSwitch: SwitchCompat? = null

    // Set by a popup pick or by setParameters, and cleared whenever the where text is edited while
    // focused or reset, so a key is only sent alongside the label it came with.
    private var selectionLocationKey: String? = null

    private var locationListPopupWindow: ListPopupWindow? = null

    init {
        // Inside init the view has no parent yet, so rootView is this layout and the lookups below
        // search the freshly inflated children.
        View.inflate(context, R.layout.pso_search_form_layout, this)

        extendedSwitch = rootView?.findViewById(R.id.sw_extended) as SwitchCompat?
        categorySpinner = rootView?.findViewById(R.id.sp_category) as Spinner?
        keyWordTextBox = rootView?.findViewById(R.id.et_keyword) as EditText?
        whereTextBox = rootView?.findViewById(R.id.et_where) as EditText?
        startDateTextBox = rootView?.findViewById(R.id.et_start_date) as CustomTextView?
        endDateTextBox = rootView?.findViewById(R.id.et_end_date) as CustomTextView?

        searchButton = rootView?.findViewById(R.id.iv_search) as ImageView?

        keywordReset = rootView?.findViewById(R.id.iv_keyword_reset) as ImageView?
        whereReset = rootView?.findViewById(R.id.iv_where_reset) as ImageView?
        startDateReset = rootView?.findViewById(R.id.iv_start_date_reset) as ImageView?
        endDateReset = rootView?.findViewById(R.id.iv_end_date_reset) as ImageView?

        keyWordTextBox?.typeface = TypefaceUtils.loadFranklinMedium(context)
        whereTextBox?.typeface = TypefaceUtils.loadFranklinMedium(context)

        // The adapter is handed this view as its listener, so a tapped row ends in
        // userHasClickedOnLocation.
        locationAdapter = LocationAdapter(context, R.layout.pso_search_input_list_item_layout, this)
        locationListPopupWindow = ListPopupWindow(context).apply {
            anchorView = whereTextBox
            // Non-modal, so the where field keeps focus and the user can go on typing while
            // suggestions are shown.
            isModal = false
            promptPosition = ListPopupWindow.POSITION_PROMPT_ABOVE
            setAdapter(locationAdapter)
        }

        keyWordTextBox?.onFocusChangeListener = this
        whereTextBox?.onFocusChangeListener = this
        // One watcher serves all four fields; onTextChanged only acts when the where field has
        // focus.
        keyWordTextBox?.addTextChangedListener(this)
        whereTextBox?.addTextChangedListener(this)
        startDateTextBox?.addTextChangedListener(this)
        endDateTextBox?.addTextChangedListener(this)

        keyWordTextBox?.setOnClickListener(this)
        whereTextBox?.setOnClickListener(this)
        startDateTextBox?.setOnClickListener(this)
        endDateTextBox?.setOnClickListener(this)

        keywordReset?.setOnClickListener(this)
        whereReset?.setOnClickListener(this)
        startDateReset?.setOnClickListener(this)
        endDateReset?.setOnClickListener(this)

        searchButton?.setOnClickListener(this)
    }

    // Linear scan for the first category whose key matches; keys a, b, c with "c" give 2, while an
    // unknown key or an unset list gives 0, the first entry.
    private fun getCategoryPosition(categoryKey: String): Int {
        categories?.also { categories ->
            for (category in categories) {
                if (categoryKey == category.key) {
                    return categories.indexOf(category)
                }
            }
        }
        return 0
    }

    private fun performSearch() {
        hideKeyboard()
        // A null parse result means no date is used for that bound.
        val startDate = DateToStringUtils.parseLightDateUtcFormat(startDateTextBox?.text?.toString())
        val maybeEndDate = DateToStringUtils.parseLightDateUtcFormat(endDateTextBox?.text?.toString())
        // Without a start date there is no end date; a missing or earlier end date falls back to the start date
        val endDate: Date? = if (startDate == null) {
            null
        } else {
            // Example: start on day 10 and end on day 5 gives an end on day 10, so the range is
            // never inverted.
            if (maybeEndDate == null || startDate.after(maybeEndDate)) {
                startDate
            } else {
                maybeEndDate
            }
        }
        // Without a listener no parameters are built, though the keyboard has already been hidden.
        listener?.also { listener ->
            val searchParameters = SearchParameters(
                    extendedSwitch?.isChecked ?: false,
                    (categorySpinner?.selectedItem as? Category)?.key,
                    selectionLocationKey,
                    whereTextBox?.text?.toString(),
                    startDate,
                    endDate,
                    keyWordTextBox?.text?.toString()
            )
            listener.userHasClickedOnSearch(searchParameters)
        }
    }

    // Only text fields regain focus after clearing; the date fields are opened through a picker
    // instead.
    private fun resetInput(resetView: ImageView) {
        when (resetView) {
            keywordReset -> {
                keyWordTextBox?.setText(null)
                keyWordTextBox?.requestFocus()
            }
            whereReset -> {
                // With the field focused, this setText passes through onTextChanged with length 0,
                // which also dismisses the popup.
                whereTextBox?.setText(null)
                // The key goes with the label, so a stale location key is never sent for an empty
                // field.
                selectionLocationKey = null
                whereTextBox?.requestFocus()
            }
            startDateReset -> {
                startDateTextBox?.setText(null)
            }
            endDateReset -> {
                endDateTextBox?.setText(null)
            }
        }

        // The cleared field now has no text, so its reset icon gets hidden here.
        handleResetButtons()
    }

    private fun showDatePicker(sourceView: CustomTextView) {
        hideKeyboard()
        // Defaults to today when the field holds no parsable date.
        val calendar = Calendar.getInstance()

        if (sourceView == startDateTextBox) {
            val startDate =
                DateToStringUtils.parseLightDateUtcFormat(sourceView.text?.toString())

            if (startDate != null) {
                calendar.time = startDate
            }
        } else if (sourceView == endDateTextBox) {
            // An empty end field falls back to the start date text, so the end picker opens on the
            // chosen start day rather than today.
            val endDate =
                DateToStringUtils.parseLightDateUtcFormat(
                    sourceView.text?.toString().let { endDateString ->
                        if (endDateString.isNullOrEmpty()) {
                            startDateTextBox?.text?.toString()
                        } else {
                            endDateString
                        }
                    }
                )

            if (endDate != null) {
                calendar.time = endDate
            }
        }

        val datePickerDialog = DatePickerDialog(
            sourceView.context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val date = Calendar.getInstance()
                // Calendar months are zero-based, as are the picker's, so month passes through
                // unchanged; only the formatted day is stored, not the time of day.
                date.set(year, month, dayOfMonth)
                sourceView.text = DateToStringUtils.getLightDateUtcFormat(date.time)
                handleResetButtons()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    // Each reset icon is visible only while its own field holds text; called after every change
    // that can empty or fill a field.
    fun handleResetButtons() {
        keywordReset?.visibility = if (keyWordTextBox?.text.isNullOrEmpty()) GONE else VISIBLE
        whereReset?.visibility = if (whereTextBox?.text.isNullOrEmpty()) GONE else VISIBLE
        startDateReset?.visibility = if (startDateTextBox?.text.isNullOrEmpty()) GONE else VISIBLE
        endDateReset?.visibility = if (endDateTextBox?.text.isNullOrEmpty()) GONE else VISIBLE
    }

    override fun onClick(view: View?) {
        // Date fields open the picker on click instead of taking typed input.
        if (view == categorySpinner) {
            hideKeyboard()
        } else if (view == startDateTextBox || view == endDateTextBox) {
            showDatePicker(view as CustomTextView)
        } else if (view == searchButton) {
            performSearch()
        } else if (view == keywordReset || view == whereReset || view == startDateReset || view == endDateReset) {
            resetInput(view as ImageView)
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // Registered only on the keyword and where fields; leaving the where field closes the
    // suggestion popup and the keyboard.
    override fun onFocusChange(editText: View?, hasFocus: Boolean) {
        if (!hasFocus && editText == whereTextBox) {
            locationListPopupWindow?.dismiss()
            hideKeyboard()
        }
        handleResetButtons()
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // The focus check separates user typing from programmatic setText calls, which happen
        // while the field is unfocused.
        if (whereTextBox?.isFocused == true) {
            selectionLocationKey = null
            if (charSequence != null) {
                // Locations are only looked up from three typed characters on
                if (charSequence.length > 2) {
                    // Example: typing "Par" (three characters) triggers a lookup, while "Pa"
                    // closes any open popup.
                    listener?.userHasSearchedLocation(charSequence.toString())
                } else {
                    locationListPopupWindow?.dismiss()
                }
            }
        }
    }

    // Rebuilds the spinner adapter on each call; a previously selected position is not preserved.
    fun setCategories(categories: List<Category>) {
        this.categories = categories
        categorySpinner?.also { spinner ->
            val adapter = ArrayAdapter(
                spinner.context,
                R.layout.pso_search_input_spinner_item_layout,
                categories
            )
            adapter.setDropDownViewResource(R.layout.pso_search_input_list_item_layout)
            spinner.adapter = adapter
        }
    }

    fun setLocations(locations: List<Location>) {
        // Results arriving after the user has left the where field are dropped, so the popup does
        // not reappear unasked.
        if (whereTextBox?.isFocused == true) {
            locationAdapter?.clear()
            locationAdapter?.addAll(locations)
            locationListPopupWindow?.show()
        }
    }

    fun setParameters(searchParameters: SearchParameters) {
        extendedSwitch?.isChecked = searchParameters.extended
        // Every field is cleared first so values absent from the new parameters do not survive
        // from the previous state.
        categorySpinner?.setSelection(0)
        keyWordTextBox?.setText(null)
        whereTextBox?.setText(null)
        keyWordTextBox?.setText(null)
        startDateTextBox?.setText(null)
        endDateTextBox?.setText(null)

        searchParameters.categoryKey?.also { categorySpinner?.setSelection(getCategoryPosition(it)) }
        searchParameters.text?.also { keyWordTextBox?.text = Editable.Factory.getInstance().newEditable(it) }
        searchParameters.locationLabel?.also { whereTextBox?.text = Editable.Factory.getInstance().newEditable(it) }
        // Assigned after the label text is set, so any text-change handling of that setText cannot
        // wipe the restored key.
        selectionLocationKey = searchParameters.locationKey
        // Dates are formatted back into the same text form that performSearch and showDatePicker
        // parse.
        searchParameters.startDate?.also { startDateTextBox?.text = Editable.Factory.getInstance().newEditable(DateToStringUtils.getLightDateUtcFormat(it)) }
        searchParameters.endDate?.also { endDateTextBox?.text = Editable.Factory.getInstance().newEditable(DateToStringUtils.getLightDateUtcFormat(it)) }

        handleResetButtons()
    }

    override fun userHasClickedOnLocation(location: Location) {
        selectionLocationKey = location.key
        // Focus is cleared before the label is written, so onTextChanged ignores this setText and
        // keeps the key just stored.
        whereTextBox?.clearFocus()
        whereTextBox?.text = Editable.Factory.getInstance().newEditable(location.label)
        locationListPopupWindow?.dismiss()
        handleResetButtons()
    }

    private fun hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this view's window token, so it works only while the view is attached to a window.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    // Implemented by the host: it answers location lookups by calling setLocations and receives
    // the finished search parameters.
    interface Listener {
        fun userHasSearchedLocation(searchedText: String)
        fun userHasClickedOnSearch(searchParameter: SearchParameters)
    }
}
