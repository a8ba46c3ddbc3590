/*
 * Registers fragment lifecycle callbacks on every AppCompatActivity as it is created, so fragment
 * events can be observed across the whole app. LifecycleComponentsManager registers this class as
 * an activity callback, and each created activity then gets the callbacks from getCallbacks on its
 * support fragment manager.
 */
package com.ei.lifecycle

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.ei.lifecycle.common.SimpleLifecycleCallbacks
import com.ei.lifecycle.components.CommonDiagnosisHelperFragmentComponent

/**
 * Use this class to add fragment lifecycle callbacks on every fragment on every activity of the application.
 */
open class FragmentLifecycleComponentsManager : SimpleLifecycleCallbacks() {

    /**
     * Called once per created activity, so each activity gets new callback instances; subclasses
     * can override this to add or replace callbacks.
     */
    open fun getCallbacks(): ArrayList<FragmentManager.FragmentLifecycleCallbacks> = arrayListOf(
        CommonDiagnosisHelperFragmentComponent()
    )

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Other activity types have no support fragment manager, so they get no fragment
        // callbacks.
        if (activity is AppCompatActivity) {
            // Recursive registration also reports events for child fragments nested inside other
            // fragments.
            getCallbacks().forEach { callback ->
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                    callback,
                    /* recursive = */ true
                )
            }
        }
    }
}
