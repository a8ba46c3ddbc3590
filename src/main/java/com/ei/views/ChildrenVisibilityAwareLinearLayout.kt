/*
 * Sets the layout's own visibility from its children: it is shown when at least one child reports
 * isVisible() and hidden otherwise, including when it has no children. The check runs once after
 * inflation in onFinishInflate. It runs again on every global layout pass through a listener that
 * each constructor registers, so later changes to a child's visibility are picked up after the
 * next layout.
 */
package com.ei.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ei.extensions.isVisible
import com.ei.extensions.setVisible

/**
 * [LinearLayout] type of layout that take into account children visibility when it comes to confirming that layout is visible.
 *
 * [ChildrenVisibilityAwareLinearLayout] continuously keeps track of children's visibility and guarantees their [View.VISIBLE] visibility
 * only when it has at least one visible child.
 */
class ChildrenVisibilityAwareLinearLayout : LinearLayout {

    constructor(context: Context): super(context) {
        // The listener is never removed, so it runs on every global layout pass.
        viewTreeObserver.addOnGlobalLayoutListener {
            val childCount = childCount
            var atLeastOneVisible = false
            // With no children the loop is skipped and atLeastOneVisible stays false, so an empty
            // layout passes false to setVisible.
            if (childCount > 0) {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)

                    if (view.isVisible()) {
                        atLeastOneVisible = true
                        // The first visible child decides. For children that are hidden, visible
                        // and hidden, the loop stops at index 1.
                        break
                    }
                }
            }
            setVisible(atLeastOneVisible)
        }
    }
    
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        viewTreeObserver.addOnGlobalLayoutListener {
            val childCount = childCount
            var atLeastOneVisible = false
            if (childCount > 0) {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)

                    if (view.isVisible()) {
                        atLeastOneVisible = true
                        break
                    }
                }
            }
            setVisible(atLeastOneVisible)
        }
    }

    /**
     * This is the same listener as in the other constructors, so a change to the rule must be made
     * in all three and in onFinishInflate.
     */
    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int): super(context, attrs, attributeSetId) {
        viewTreeObserver.addOnGlobalLayoutListener {
            val childCount = childCount
            var atLeastOneVisible = false
            if (childCount > 0) {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)

                    if (view.isVisible()) {
                        atLeastOneVisible = true
                        break
                    }
                }
            }
            setVisible(atLeastOneVisible)
        }
    }

    /**
     * Applies the rule right after inflation, before any layout pass has fired the listener.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val childCount = childCount
        var atLeastOneVisible = false
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val view = getChildAt(index)

                if (view.isVisible()) {
                    atLeastOneVisible = true
                    break
                }
            }
        }
        setVisible(atLeastOneVisible)
    }
}
