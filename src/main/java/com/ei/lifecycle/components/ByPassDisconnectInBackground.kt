package com.ei.lifecycle.components

/**
 * Annotation that can be added to activities to bypass disconnection in background.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ByPassDisconnectInBackground
