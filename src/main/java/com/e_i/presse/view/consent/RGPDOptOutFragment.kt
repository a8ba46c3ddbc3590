/*
 * Shows one switch for choosing between GDPR opt-in and opt-out, and passes the choice to its
 * Listener when the validate button is clicked. The switch is inverted against the stored value:
 * checked means opt-in, so the observed opt-out flag is negated on the way in and the switch state
 * is negated on the way out. Views are bound in onCreateView, the view model is obtained and
 * observed in onViewCreated, and every bound view and listener is released in onDestroyView. The
 * thumb colour follows the checked state, both on user toggles and when the stored value arrives.
 */
package com.e_i.presse.view.consent

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.common.CustomToolbar

/**
 * A fragment to ask optout/optin informations about rgpd
 *
 */
class RGPDOptOutFragment : FragmentBase<RGPDOptOutFragment.Listener>(), CustomToolbar.Listener, CompoundButton.OnCheckedChangeListener {

    private var toolbar: CustomToolbar? = null
    private var optoutSwitch: SwitchCompat? = null
    private var validateButton : CustomTextView? = null

    private var viewModel: RGPDOptOutFragmentViewModel? = null

    interface Listener: FragmentBaseListener {

        /**
         * User has clicked on validation button
         *
         * @param userIsOptOut true is user choose optout, false is user choose optin
         */
        fun userHasClickedOnValidateOptOutSettings(userIsOptOut : Boolean)
    }

    public override fun getFragmentLayout(): Int = R.layout.fragment_rgpd_opt_out_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class inflates getFragmentLayout(); the !! requires it to return a view here.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        toolbar = view.findViewById(R.id.toolbar)
        optoutSwitch = view.findViewById(R.id.optout_switch)
        optoutSwitch?.setOnCheckedChangeListener(this)
        // The track tint is set once; only the thumb colour changes with the checked state, in
        // switchColor.
        optoutSwitch?.trackDrawable?.setColorFilter(context?.resources!!.getColor(R.color.gainsboro_grey), PorterDuff.Mode.MULTIPLY)
        validateButton = view.findViewById(R.id.validate_button)

        toolbar?.setListener(this)
        toolbar?.setLabelText(getString(R.string.rgpd_optout_label_title))
        // Negated because a checked switch means opt-in, so unchecked reports userIsOptOut = true.
        validateButton?.setOnClickListener{ listener?.userHasClickedOnValidateOptOutSettings(!optoutSwitch?.isChecked!!) }

        return view
    }

    /**
     * Listeners are detached and views dropped before the base teardown, so the fragment holds
     * nothing from the destroyed view hierarchy.
     */
    override fun onDestroyView() {
        toolbar?.setListener(null)
        optoutSwitch?.setOnCheckedChangeListener(null)
        validateButton?.setOnClickListener(null)
        toolbar = null
        optoutSwitch = null
        validateButton = null
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val baseApplication = BaseApplication.getApplication()
        viewModel = ViewModelProvider(this, RGPDOptOutFragmentViewModel.Factory(baseApplication)).get(RGPDOptOutFragmentViewModel::class.java)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, after the
        // view fields have been nulled.
        viewModel?.isUserOptOut()?.observe(viewLifecycleOwner) { isUserOptOut: Boolean? ->
            isUserOptOut?.also {
                optoutSwitch?.isChecked = !it
                // Called directly because setting isChecked to its current value does not fire
                // onCheckedChanged, so the colour would otherwise stay unset when the stored value
                // already matches.
                switchColor(optoutSwitch!!.isChecked)
            }
        }
    }


    override fun shouldHideBottomNavigationBar(): Boolean {
        return true //Do not show the Bottom Navigation Bar on this screen
    }

    private fun switchColor(isChecked: Boolean) {
        // Checked (opt-in) gives a green thumb and unchecked (opt-out) a dark red one.
        optoutSwitch?.thumbDrawable?.setColorFilter(context?.resources!!.getColor(if(isChecked) R.color.apple_green else R.color.dark_red), PorterDuff.Mode.MULTIPLY)
    }


    /** Listener implementation */
    override fun userHasClickedOnToolbar() { }

    override fun userHasClickedOnBackButton() { listener?.userHasClickedOnBackButton() }

    override fun userHasClickedOnRightButton() { }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        switchColor(isChecked)
    }
}
