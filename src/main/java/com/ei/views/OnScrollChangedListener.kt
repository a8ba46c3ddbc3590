/*
 * Callback that receives a view's new and previous scroll offsets.
 */
package com.ei.views

interface OnScrollChangedListener {
    fun onScroll(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
}
