/*
 * Makes a RecyclerView run a layout pass of its own, posted after each layout request, and merges
 * repeated requests into one queued pass.
 */
package com.e_i.presse.view.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    private var layoutRequested = false

    @SuppressLint("WrongCall")
    override fun requestLayout() {
        super.requestLayout()
        // The flag lets only one posted pass wait at a time; the posted block clears it, so a
        // request made after that pass queues a new one.
        if (!layoutRequested) {
            layoutRequested = true
            post() {
                layoutRequested = false
                layout(left, top, right, bottom)
                onLayout(false, left, top, right, bottom)
            }
        }
    }
}
