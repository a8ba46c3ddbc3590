/*
 * Collects the activity lifecycle components and attaches them to an Application. The open fields
 * let a subclass swap a single component before registerCallbacks runs. Each component then reacts
 * on its own to every activity lifecycle event.
 */
package com.ei.lifecycle

import android.app.Application

import com.ei.lifecycle.components.CommonDiagnosisHelperComponent
import com.ei.lifecycle.components.SessionWatcherComponent
import com.ei.lifecycle.components.ToolbarComponent
import com.ei.lifecycle.components.VerifyMobileServicesComponent

/**
 * Use this class to manage all activities lifecycle.
 */
open class LifecycleComponentsManager {

    open var toolbarComponent = ToolbarComponent()
    open var sessionWatcherComponent = SessionWatcherComponent()
    open var fragmentLifecycleComponentsManager = FragmentLifecycleComponentsManager()
    open var verifyMobileServicesComponent = VerifyMobileServicesComponent()

    /**
     * The list order is the registration order. The fields return the same instances on each call,
     * while CommonDiagnosisHelperComponent is created anew each time.
     */
    open fun getCallbacks(): ArrayList<Application.ActivityLifecycleCallbacks> =
        arrayListOf(
            toolbarComponent,
            sessionWatcherComponent,
            fragmentLifecycleComponentsManager,
            CommonDiagnosisHelperComponent(),
            verifyMobileServicesComponent
        )

    /**
     * Must be called with the application for any component to receive activity events.
     */
    fun registerCallbacks(application: Application) {
        getCallbacks().forEach { callback ->
            application.registerActivityLifecycleCallbacks(callback)
        }
    }
}
