/*
 * Result type marking a stream as still loading.
 */
package com.ei.webservices.reactive

class ReactiveStreamLoading : ReactiveStreamResult()
