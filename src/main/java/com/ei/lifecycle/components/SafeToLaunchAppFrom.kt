package com.ei.lifecycle.components

/**
 * Annotation that can be added to activities that are safe to launch the app from.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SafeToLaunchAppFrom
