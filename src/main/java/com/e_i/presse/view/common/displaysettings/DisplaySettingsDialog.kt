/*
 * Dialog for choosing zoom level and theme. A DisplaySettingsDialogViewModel provides the stored
 * values, which the observers copy into the DisplaySettingsView. Pressing validate or the positive
 * button writes the view's current values back through the ViewModel.
 */
package com.e_i.presse.view.common.displaysettings

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.DialogFragmentBase

class DisplaySettingsDialog private constructor(): DialogFragmentBase<DisplaySettingsDialog.Listener>(), DisplaySettingsView.Listener {

    interface Listener: com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener

    lateinit var displaySettingsView: DisplaySettingsView

    lateinit var viewModel: DisplaySettingsDialogViewModel

    companion object {
        /**
         * The constructor is private, so this is the way to create the dialog; it can be dismissed
         * by tapping outside it or pressing back.
         */
        fun newInstance(): DisplaySettingsDialog {
            val fragment = DisplaySettingsDialog()
            fragment.isCancelable = true
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val application = BaseApplication.getApplication()
        val viewMOdelFactory = DisplaySettingsDialogViewModel.Factory(application)
        this.viewModel = ViewModelProvider(this, viewMOdelFactory).get(DisplaySettingsDialogViewModel::class.java)
        // These observers write into displaySettingsView, which is assigned in createView.
        // LiveData delivers values only once the dialog is at least started.
        viewModel.zoomLevel.observe(this, Observer { zoom ->
            this.displaySettingsView.zoomValue = zoom
        })

        viewModel.theme.observe(this, Observer { theme ->
            if(theme != null) {
                this.displaySettingsView.selectedTheme = theme
            }
        })
    }

    override val layoutId: Int get() {
        return R.layout.display_settings_dialog_layout
    }

    override fun createView(): View {
        val view = super.createView()

        this.displaySettingsView = view.findViewById(R.id.v_display_settings)
        displaySettingsView.listener = this

        return view
    }

    override fun handlePositiveButtonClick(): Boolean {

        // If either lateinit field is unset, nothing is saved, but the method still returns true.
        if(this::displaySettingsView.isInitialized && this::viewModel.isInitialized) {
            this.viewModel.setZoomLevel(displaySettingsView.zoomValue)
            this.viewModel.setTheme(displaySettingsView.selectedTheme)
        }

        return true
    }

    override fun userHasClickedOnCancel() {
        this.dismiss()
    }

    /**
     * Saves through the same path as the positive button, then closes the dialog.
     */
    override fun userHasClickedOnValidate() {

        handlePositiveButtonClick()
        this.dismiss()
    }
}
