package com.e_i.presse.core.view

/*
Used as a wrapper for data that is exposed via a LiveData that represents an event.

- it allows to use the “content or nothing” approach

E.g. your LiveData can be of type LiveData<Event<String>> (to display a text).
 */
class Event<out T>(private val content: T) {
  var hasBeenHandled = false
    private set // Allow external read but not write

  /**
   * Returns the content and prevents its use again.
   */
  val contentIfNotHandled: T?
    get() = if (hasBeenHandled) {
      null
    } else {
      // The first read marks the event handled, so later reads return null; peekContent still
      // returns the content.
      hasBeenHandled = true
      content
    }

  /**
   * Returns the content, even if it's already been handled.
   */
  fun peekContent(): T = content
}
