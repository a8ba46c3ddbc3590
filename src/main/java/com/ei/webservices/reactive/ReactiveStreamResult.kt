/*
 * Sealed, serializable base type for the results a reactive web service stream emits.
 */
package com.ei.webservices.reactive

import java.io.Serializable

sealed class ReactiveStreamResult : Serializable
