/*
 * Gives empty bodies for every activity lifecycle callback, so subclasses override only the events
 * they need.
 */
package com.ei.lifecycle.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Use this class to implement only some of the lifecycle callbacks
 */
open class SimpleLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    /**
     * FragmentLifecycleComponentsManager and CommonDiagnosisHelperComponent override this one; the
     * other methods here stay empty unless a subclass overrides them.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
