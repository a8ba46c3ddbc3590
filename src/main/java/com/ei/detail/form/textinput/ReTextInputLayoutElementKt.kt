/*
 * Holds the view-tag key under which the layout is stored on the input, plus a 500 ms delay.
 */
package com.ei.detail.form.textinput

const val TEXT_INPUT_LAYOUT_KEY: Int = 458219874

private const val TEXT_INPUT_LAYOUT_ANIMATION_DELAY: Long = 500
