/*
 * Radio group that, after an adapter is set, checks each layout pass and steps its arrangement
 * from equal-weight horizontal to wrapping horizontal to vertical while any radio button label
 * spans several lines. The listener advances radioGroupLayout through addSpace, applies the result
 * through enforce, and registers a new listener only when the step changed.
 */
package com.ei.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.Adapter

class EiSmartRadioGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?) : EIRadioGroup(context, attrs) {

    /**
     * Null until the first layout check, and after that it only ever moves toward VERTICAL.
     */
    private var radioGroupLayout: SpidRadioGroupLayout? = null

    internal fun setSameWeightHorizontal() {
        0.until(childCount).forEach { index ->
            setSameWeightHorizontally(getChildAt(index))
        }
        orientation = HORIZONTAL
    }

    internal fun setVertical() {
        setWrapHorizontal()
        orientation = VERTICAL
    }

    internal fun setWrapHorizontal() {
        0.until(childCount).forEach { index ->
            wrapHorizontally(getChildAt(index))
        }
        orientation = HORIZONTAL
    }

    override fun setAdapter(adapter: Adapter?) {
        super.setAdapter(adapter)
        viewTreeObserver.addOnGlobalLayoutListener(getObserver())
    }

    /**
     * After each layout pass, moves to a roomier layout for every radio button whose label
     * wraps onto several lines, and checks again until the layout no longer changes.
     */
    private fun getObserver(): ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Each listener runs once; without removing it, the check would repeat on every layout
            // pass.
            viewTreeObserver.removeOnGlobalLayoutListener(this)

            val oldRadioGroupLayout = radioGroupLayout
            if (oldRadioGroupLayout == null) {
                radioGroupLayout = SpidRadioGroupLayout.SAME_WEIGHT_HORIZONTAL
            }

            val childen = (0 until childCount).map { getChildAt(it) }
            childen.forEach { child ->
                if (child is EIRadioButton && child.lineCount > 1) {
                    // Advances once per multi-line child, so two wrapping labels on the first pass
                    // go SAME_WEIGHT_HORIZONTAL, then WRAP_HORIZONTAL, then VERTICAL in one go.
                    radioGroupLayout = radioGroupLayout?.addSpace()
                }
            }
            // On the first pass old is null, so the starting layout is applied even when no label
            // wraps.
            if (radioGroupLayout != oldRadioGroupLayout) {
                radioGroupLayout?.enforce(this@EiSmartRadioGroup)
                // Checks again once the new layout has been measured; a pass that changes nothing
                // ends the loop.
                viewTreeObserver.addOnGlobalLayoutListener(getObserver())
            }
        }
    }


    enum class SpidRadioGroupLayout(private val enforceFunction: EiSmartRadioGroup.() -> Unit) {
        WRAP_HORIZONTAL(EiSmartRadioGroup::setWrapHorizontal),
        SAME_WEIGHT_HORIZONTAL(EiSmartRadioGroup::setSameWeightHorizontal),
        VERTICAL(EiSmartRadioGroup::setVertical);

        /**
         * VERTICAL maps to itself, so the re-check loop always ends.
         */
        fun addSpace(): SpidRadioGroupLayout {
            return when(this) {
                SAME_WEIGHT_HORIZONTAL -> WRAP_HORIZONTAL
                WRAP_HORIZONTAL -> VERTICAL
                else -> VERTICAL
            }
        }

        fun enforce(radioGroup: EiSmartRadioGroup) {
            enforceFunction(radioGroup)
        }

    }
}
