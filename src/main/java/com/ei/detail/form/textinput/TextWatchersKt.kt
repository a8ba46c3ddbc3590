/*
 * Declares a private one-second delay constant.
 */
package com.ei.detail.form.textinput

private const val SOFT_DELAY: Long = 1000
