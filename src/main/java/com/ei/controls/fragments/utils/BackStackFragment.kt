/*
 * Fragment that runs its optional callback once on detach, then clears it.
 */
package com.ei.controls.fragments.utils

import androidx.fragment.app.Fragment

class BackStackFragment : Fragment() {
    var backStackAction: (() -> Unit)? = null

    override fun onDetach() {
        super.onDetach()

        backStackAction?.invoke()
        backStackAction = null
    }
}
