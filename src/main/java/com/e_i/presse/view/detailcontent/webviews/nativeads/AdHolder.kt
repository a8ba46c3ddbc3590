/*
 * A ConstraintLayout that holds native ad views. At creation it gets a generated id, is
 * constrained between its parent's start and end with a 960dp maximum width, and gets side padding
 * of 16dp, or 32dp on tablets. insertAd adds each ad view pinned to the top and start, and
 * optionally to the end as well. The touch interception reports vertical drag distance to an
 * optional listener without taking the touch events.
 */
package com.e_i.presse.view.detailcontent.webviews.nativeads

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.e_i.presse.R
import com.e_i.presse.extensions._toPixelFromDp

open class AdHolder @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, styleAttribute: Int = 0) : ConstraintLayout(context, attributeSet, styleAttribute) {

    private var moveListener: ActionMoveListener? = null
    private var startNativeY = 0f

    private val isTablet = context.resources.getBoolean(R.bool.is_tablet)
    val marginLeft: Int = if (isTablet) 32._toPixelFromDp(context) else 16._toPixelFromDp(context)

    init {
        // ConstraintSet refers to views by id, so the holder needs an id before constraints can be
        // set on it.
        id = View.generateViewId()
        ConstraintSet().apply {
            clone(this@AdHolder)
            constrainWidth(id, 0)
            constrainHeight(id, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Width 0 here means match-constraints, so the holder stretches between start and end,
            // up to 960dp.
            constrainMaxWidth(id, 960._toPixelFromDp(context))
            connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            applyTo(this@AdHolder)
        }
        setPadding(marginLeft, 0, marginLeft, 0)
    }

    fun setMoveListener(moveListener: ActionMoveListener?) {
        this.moveListener = moveListener
    }

    fun insertAd(adView: View, centered: Boolean = false, position: Int? = null) {
        // Any id the ad view already had is replaced, because the constraints below need a fresh,
        // unique id.
        adView.id = View.generateViewId()
        if (position!=null) {
            addView(adView, position)
        }
        else addView(adView)

        // Cloning first copies the current constraints of every child, so applyTo keeps the ads
        // added earlier.
        ConstraintSet().apply {
            clone(this@AdHolder)
            constrainWidth(adView.id, ViewGroup.LayoutParams.WRAP_CONTENT)
            constrainHeight(adView.id, ViewGroup.LayoutParams.WRAP_CONTENT)
            connect(adView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            // Without an end constraint the ad sits against the start padding. With both sides
            // constrained it is centred.
            if (centered)
                connect(adView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // Every ad is anchored to the parent's top, so ads are not stacked one below the next.
            connect(adView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            applyTo(this@AdHolder)
        }
    }

    fun insertAdCentered(adView: View, position: Int? = null) {
        insertAd(adView, true, position)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Get current Y coordinate
                startNativeY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // moveY is the start Y minus the current Y. For example, a finger going down at
                // 300 and moving to 250 gives 50, so moving up gives positive values. moveX is
                // always 0.
                moveListener?.onActionMove(0, (startNativeY - ev.y).toInt())

            }
        }
        // The event is always left to the parent class, so reporting a move never takes the
        // gesture away from the child views.
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * layoutParams must already exist, for example once the holder is in a parent, or the apply
     * block throws. Assigning the params back makes the new height take effect.
     */
    fun setHolderHeight(height: Int) {
        layoutParams = layoutParams.apply {
            this.height = height
        }
    }

    interface ActionMoveListener {
        fun onActionMove(moveX: Int, moveY: Int)

    }
}
