/*
 * Writes created, destroyed, paused and resumed activity events into the shared
 * CommonDiagnosisHelperObject history. Each entry is the event name followed by the activity's
 * verbose description. Started, stopped and save-state events are not recorded.
 */
package com.ei.lifecycle.components

import android.app.Activity
import android.os.Bundle

import com.ei.lifecycle.common.SimpleLifecycleCallbacks

/**
 * Records activity lifecycle events in the lifecycle diagnosis history
 */
internal class CommonDiagnosisHelperComponent : SimpleLifecycleCallbacks() {

    /**
     * An activity MainActivity titled Home without a custom description is logged as
     * "onActivityCreated [MainActivity]" followed by a tab-indented "title : [Home]" line.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        CommonDiagnosisHelperObject.addEventToHistory("onActivityCreated ${activity.getVerboseDescription()}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        CommonDiagnosisHelperObject.addEventToHistory("onActivityDestroyed ${activity.getVerboseDescription()}")
    }

    override fun onActivityPaused(activity: Activity) {
        CommonDiagnosisHelperObject.addEventToHistory("onActivityPaused ${activity.getVerboseDescription()}")
    }

    override fun onActivityResumed(activity: Activity) {
        CommonDiagnosisHelperObject.addEventToHistory("onActivityResumed ${activity.getVerboseDescription()}")
    }
}
