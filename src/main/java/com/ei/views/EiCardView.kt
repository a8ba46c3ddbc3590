/*
 * A FrameLayout drawn as a card, whose background is a RoundRectDrawableWithShadow. The drawable
 * is built from the corner radius, elevation, shadow color and background color read from
 * EiCardView attributes, or from default resources. init reads these values and then calls
 * setBackgroundColor to create the drawable. onDraw clips later drawing to the drawable's card
 * bounds using the same radius, and on first attach the margins shrink by the shadow size.
 */
package com.ei.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ei.R
import com.ei.utils.safeLet

open class EiCardView : FrameLayout {
    /**
     * These are set in init before setBackgroundColor runs there, because each new drawable takes
     * its radius, elevation and shadow color from these fields.
     */
    private var cornerRadius = 0f
    private var cardElevation = 0f
    private var shadowColor = 0
    /**
     * Replaced on every setBackgroundColor call. While it is null, the margin adjustment falls
     * back to 0.
     */
    private var roundedDrawable: RoundRectDrawableWithShadow? = null
    private val clipPath = Path()

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(context, attrs, attributeSetId) {
        init(attrs, attributeSetId)
    }

    private fun init(attrs: AttributeSet?, defStyleInt: Int) {
        val ctx = getContext()


        if (ctx != null) {
            val attributes = getContext().obtainStyledAttributes(attrs, R.styleable.EiCardView, defStyleInt, 0)

            cornerRadius = attributes.getDimension(R.styleable.EiCardView_cornerRadius, resources.getDimension(R.dimen.default_card_corner_radius))
            cardElevation = attributes.getDimension(R.styleable.EiCardView_elevation, resources.getDimension(R.dimen.default_card_elevation))
            shadowColor = attributes.getColor(R.styleable.EiCardView_shadowColor, ContextCompat.getColor(ctx, R.color.default_card_shadow_color))

            setBackgroundColor(attributes.getColor(R.styleable.EiCardView_backgroundColor, ContextCompat.getColor(ctx, R.color.default_card_background_color)))
            attributes.recycle()

            // The helper is set through the class rather than on one drawable, so each card's init
            // replaces the shared helper with an equivalent one.
            RoundRectDrawableWithShadow.sRoundRectHelper = object : RoundRectDrawableWithShadow.RoundRectHelper {
                private val cornerRect = RectF()

                override fun drawRoundRect(canvas: Canvas, bounds: RectF, cornerRadius: Float, paint: Paint) {
                    // For bounds of 100 by 60 and cornerRadius 8, twoRadius is 16, innerWidth 83
                    // and innerHeight 43. These are the distances between the corner centers,
                    // which sit 8.5 in from each edge.
                    val twoRadius = 2 * cornerRadius
                    val innerWidth = bounds.width() - twoRadius - 1f
                    val innerHeight = bounds.height() - twoRadius - 1f

                    // Below a radius of 1, the arcs and strips are skipped and only the center
                    // rectangle is drawn.
                    if (cornerRadius >= 1f) {
                        // half a pixel more so the corners meet the edge pieces
                        val roundedCornerRadius = cornerRadius + 0.5f
                        cornerRect.set(-roundedCornerRadius, -roundedCornerRadius, roundedCornerRadius, roundedCornerRadius)

                        // LT, RT, RB, LB
                        val saveCount = canvas.save()
                        // Each arc is the same 180 to 270 degree quarter. After each translate the
                        // canvas turns 90 degrees, so that quarter lands on the next corner
                        // clockwise, and restoreToCount undoes the moves.
                        canvas.translate(bounds.left + roundedCornerRadius, bounds.top + roundedCornerRadius)
                        canvas.drawArc(cornerRect, 180f, 90f, true, paint)
                        canvas.translate(innerWidth, 0f)
                        canvas.rotate(90f)
                        canvas.drawArc(cornerRect, 180f, 90f, true, paint)
                        canvas.translate(innerHeight, 0f)
                        canvas.rotate(90f)
                        canvas.drawArc(cornerRect, 180f, 90f, true, paint)
                        canvas.translate(innerWidth, 0f)
                        canvas.rotate(90f)
                        canvas.drawArc(cornerRect, 180f, 90f, true, paint)
                        canvas.restoreToCount(saveCount)

                        // top and bottom strips between the corners
                        canvas.drawRect(
                                bounds.left + roundedCornerRadius - 1f,
                                bounds.top,
                                bounds.right - roundedCornerRadius + 1f,
                                bounds.top + roundedCornerRadius,
                                paint)
                        canvas.drawRect(
                                bounds.left + roundedCornerRadius - 1f,
                                bounds.bottom - roundedCornerRadius,
                                bounds.right - roundedCornerRadius + 1f,
                                bounds.bottom,
                                paint)
                    }

                    // draw rectangle for the center
                    canvas.drawRect(
                            bounds.left,
                            bounds.top + cornerRadius,
                            bounds.right,
                            bounds.bottom - cornerRadius,
                            paint)
                }
            }

            // ViewGroups skip onDraw by default, and clearing this flag lets onDraw run and apply
            // the clip.
            setWillNotDraw(false)
        }

        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener is removed on first attach, so the margins shrink only once.
                removeOnAttachStateChangeListener(this)
                val layoutParams = layoutParams
                if (layoutParams is MarginLayoutParams) {
                    // Each margin shrinks by shadowSize truncated to an Int. For example, a margin
                    // of 10 with a shadowSize of 4.7 becomes 6.
                    layoutParams.leftMargin -= (roundedDrawable?.shadowSize)?.toInt() ?: 0
                    layoutParams.rightMargin -= (roundedDrawable?.shadowSize)?.toInt() ?: 0
                    layoutParams.topMargin -= (roundedDrawable?.shadowSize)?.toInt() ?: 0
                    layoutParams.bottomMargin -= (roundedDrawable?.shadowSize)?.toInt() ?: 0

                }
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /**
     * Any color change rebuilds the drawable with the current radius, elevation and shadow color,
     * and cardElevation fills both elevation arguments.
     */
    override fun setBackgroundColor(color: Int) {
        roundedDrawable =
                RoundRectDrawableWithShadow(
                        resources,
                        ColorStateList.valueOf(color),
                        shadowColor,
                        cornerRadius,
                        cardElevation,
                        cardElevation)
        background = roundedDrawable
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The clip stays on the canvas that View.draw then passes to the children, so their
        // content is cut to the rounded card bounds.
        safeLet(canvas, roundedDrawable?.mCardBounds) { safeCanvas, safeRect ->
            clipPath.reset()
            clipPath.addRoundRect(safeRect, cornerRadius, cornerRadius, Path.Direction.CW)
            safeCanvas.clipPath(clipPath)
        }
    }
}
