/*
 * Full-screen version of the display settings, with a toolbar whose back button returns to the
 * host. It creates the same ViewModel as the dialog and observes zoom and theme for as long as its
 * view exists. Validate saves the values from DisplaySettingsView, then goes back through the host
 * listener. Cancel goes back without saving.
 */
package com.e_i.presse.view.common.displaysettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomToolbar

class DisplaySettingsFragment: FragmentBase<FragmentBaseListener>(), CustomToolbar.Listener,
        DisplaySettingsView.Listener {


    private var toolbar: CustomToolbar? = null

    private var displaySettingsView: DisplaySettingsView? = null

    lateinit var viewModel: DisplaySettingsDialogViewModel

    override fun getFragmentLayout(): Int {
        return R.layout.display_settings_fragment_layout
    }

    /**
     * Both views come from the layout found by id and are kept as nullable fields. The observers
     * and the validate handler check them for null before use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        this.toolbar = view.findViewById(R.id.toolbar)
        toolbar?.setLabelText(getString(R.string.settings_label_display))
        toolbar?.setListener(this)

        this.displaySettingsView = view.findViewById(R.id.v_display_settings)
        displaySettingsView?.listener = this

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val baseApplication = BaseApplication.getApplication()
        val viewMOdelFactory = DisplaySettingsDialogViewModel.Factory(baseApplication)

        // The observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed. A new view registers fresh ones instead of adding duplicates.
        this.viewModel = ViewModelProvider(this, viewMOdelFactory).get(DisplaySettingsDialogViewModel::class.java)
        viewModel.zoomLevel.observe(viewLifecycleOwner, Observer { zoom ->
            if(displaySettingsView != null) {
                this.displaySettingsView!!.zoomValue = zoom
            }
        })

        viewModel.theme.observe(viewLifecycleOwner, Observer { theme ->
            if(theme != null && displaySettingsView != null) {
                this.displaySettingsView!!.selectedTheme = theme
            }
        })

        // Records the screen view for analytics each time the view is created.
        this.viewModel.tagScreen()
    }

    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnRightButton() {
    }

    override fun userHasClickedOnToolbar() {
    }

    override fun userHasClickedOnCancel() {
        // Cancel goes back like the toolbar back button and discards any changes made in the view.
        listener?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnValidate() {
        
        // If the ViewModel or the view is missing, nothing is saved, but the fragment still goes
        // back.
        if(this::viewModel.isInitialized && displaySettingsView != null) {
            this.viewModel.setZoomLevel(displaySettingsView!!.zoomValue)
            this.viewModel.setTheme(displaySettingsView!!.selectedTheme)
        }

        listener?.userHasClickedOnBackButton()
    }
}
