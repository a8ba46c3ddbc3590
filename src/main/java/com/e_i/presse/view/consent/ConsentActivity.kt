/*
 * Hosts the RGPD opt-out fragment and stores the user's choice through ConsentActivityViewModel
 * before closing. The activity does nothing with deep links or the status bar, and both back and
 * validate finish it.
 */
package com.e_i.presse.view.consent

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.ActivityBase

class ConsentActivity : ActivityBase(), RGPDOptOutFragment.Listener {

    var viewModel: ConsentActivityViewModel? = null

    override val activityLayout: Int get() = R.layout.activity_on_boarding_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragmentToViewId(RGPDOptOutFragment(), R.id.fragment_holder, "opt_out")
        }
        ConsentActivityViewModel.Factory(BaseApplication.getApplication()).let {
            viewModel = ViewModelProvider(this, it).get(ConsentActivityViewModel::class.java)
        }
    }

    override fun handleDeepLink(deepLink: Uri?) {}

    override fun setStatusBarBackgroundColor(shouldStatusBarBeColorized: Boolean) {
    }

    override fun userHasClickedOnBackButton() {
        finish()
    }

    override fun userHasClickedOnValidateOptOutSettings(userIsOptOut: Boolean) {
        // If the view model is missing, nothing is stored and the activity stays open.
        viewModel?.let {
            it.storeIfUserIsOptOut(userIsOptOut)
            finish()
        }
    }
}
