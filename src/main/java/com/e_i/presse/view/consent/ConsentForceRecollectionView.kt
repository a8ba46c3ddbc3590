/*
 * Shows a foldable consent panel with subscribe, log-in and consent-settings actions, and reports
 * each tap to a listener. Every report carries a folded flag computed as the negation of the
 * description group's isVisible(), so callers learn the panel state at the moment of the tap. The
 * host drives the panel through handleViewState for folding, handleVisibility for fading in or
 * out, and handleUserStatus for hiding the log-in link.
 */
package com.e_i.presse.view.consent

import android.animation.Animator
import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.e_i.presse.R
import com.e_i.presse.extensions._rotate
import com.e_i.presse.extensions._setUnderlinedClickableTextInText
import com.e_i.presse.extensions._underlineText
import com.ei.extensions.isVisible

class ConsentForceRecollectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        /**
         * Arrow rotation while the description is shown; the folded state uses the opposite angle.
         */
        private const val FULL_IMAGE_ANGLE = 90f
        private const val REDUCED_IMAGE_ANGLE = -FULL_IMAGE_ANGLE

    }
    var listener: Listener? = null

    private var explanationTextView: TextView? = null
    private var descriptionGroup: Group? = null
    private var connectionTextView: TextView? = null

    init {
        View.inflate(context, R.layout.consent_force_collection_layout, this)
        // Empty listener: makes the root view clickable
        rootView?.setOnClickListener {
        }
        explanationTextView = rootView?.findViewById(R.id.title_textview)
        explanationTextView?.let {
            // The arrow starts in the unfolded orientation, and handleViewState switches it
            // afterwards.
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_without_tail)?._rotate(FULL_IMAGE_ANGLE)
            it.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        explanationTextView?.setOnClickListener(this)

        val description = rootView?.findViewById<TextView>(R.id.description_textview)
        // LinkMovementMethod is what lets the clickable span below receive taps.
        description?.movementMethod = LinkMovementMethod.getInstance()
        description?._setUnderlinedClickableTextInText(context.getString(R.string.consent_force_collection_detailed_text1),
                context.getString(R.string.consent_force_collection_detailed_text1_button),
                context.getString(R.string.consent_force_collection_detailed_text1_endtext),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // descriptionGroup is assigned after this span is built, but the span only
                        // reads it on a tap, after init has finished.
                        listener?.userHasClickedOnCMPButtonInConsent(!descriptionGroup!!.isVisible())
                    }
                })

        descriptionGroup = rootView?.findViewById(R.id.description_group)

        val subscribeTextView = rootView?.findViewById<TextView>(R.id.subscribe_button)
        subscribeTextView?.setOnClickListener(this)

        connectionTextView = rootView?.findViewById(R.id.connection_button)
        connectionTextView?._underlineText()
        connectionTextView?.setOnClickListener(this)
    }

    fun handleViewState(userHasReduced: Boolean) {
        // Folding hides the whole group and flips the arrow to the reduced angle. A fresh drawable
        // is loaded and rotated on each call.
        descriptionGroup!!.visibility = if (userHasReduced) GONE else VISIBLE
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_without_tail)?._rotate(if (userHasReduced) REDUCED_IMAGE_ANGLE else FULL_IMAGE_ANGLE)
        explanationTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Set while a fade runs, so that a second call cannot start another animation until the first
     * one ends.
     */
    internal var animationLock = false
    fun handleVisibility(display: Boolean) {
        // Fades only from fully hidden (alpha 0) toward shown, or from fully shown (alpha 1)
        // toward hidden. A call for the state the view is already in, or one made at an in-between
        // alpha, does nothing.
        if (!animationLock && ((display && alpha == 0f) || (!display && alpha == 1f)))
            animate()
                    .setDuration(200L)
                    .also {
                        animationLock = true
                    }
                    .alpha(if (display) 1f else 0f)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        // Hiding ends with GONE so the faded view no longer takes layout space.
                        // Showing sets VISIBLE at the start so the fade-in can be seen.
                        override fun onAnimationEnd(animation: Animator) {
                            animationLock = false
                            if (!display)
                                visibility = GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            if (display) visibility = VISIBLE
                        }
                    })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_textview -> {
                listener?.userHasClickedOnConsentFold(!descriptionGroup!!.isVisible())
            }
            R.id.connection_button -> {
                listener?.userHasClickedOnConnexionButtonInConsent(!descriptionGroup!!.isVisible())
            }
            R.id.subscribe_button -> {
                listener?.userHasClickedOnSubscribeButtonInConsent(!descriptionGroup!!.isVisible())
            }
        }
    }

    fun handleUserStatus(connected: Boolean){
        // Connected users have no need for the connection link, so it is removed from the layout.
        connectionTextView?.visibility = if (connected) GONE else VISIBLE
    }

    interface Listener {
        fun userHasClickedOnConsentFold(folded: Boolean)
        fun userHasClickedOnSubscribeButtonInConsent(folded: Boolean)
        fun userHasClickedOnConnexionButtonInConsent(folded: Boolean)
        fun userHasClickedOnCMPButtonInConsent(folded: Boolean)
    }
}
