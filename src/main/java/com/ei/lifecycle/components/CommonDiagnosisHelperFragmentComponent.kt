package com.ei.lifecycle.components

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Records fragment lifecycle events in the lifecycle diagnosis history
 */
internal class CommonDiagnosisHelperFragmentComponent : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        CommonDiagnosisHelperObject.addEventToHistory("onFragmentCreated ${f.getVerboseDescription()}")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        CommonDiagnosisHelperObject.addEventToHistory("onFragmentDestroyed ${f.getVerboseDescription()}")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        CommonDiagnosisHelperObject.addEventToHistory("onFragmentPaused ${f.getVerboseDescription()}")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        CommonDiagnosisHelperObject.addEventToHistory("onFragmentResumed ${f.getVerboseDescription()}")
    }
}
