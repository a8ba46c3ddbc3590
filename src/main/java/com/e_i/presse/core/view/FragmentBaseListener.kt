/*
 * Callback a fragment's host implements to receive back-button clicks.
 */
package com.e_i.presse.core.view

interface FragmentBaseListener {
  fun userHasClickedOnBackButton()
}
