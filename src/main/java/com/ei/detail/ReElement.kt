/*
 * Base element of a detail screen that holds display state and child elements before any view
 * exists. It then inflates its layout and replays that state onto the new view. Each setter stores
 * its value and pushes it to the view only when view is non-null, so setting state before or after
 * inflation ends the same way. Children in subButtons and subElements are inflated recursively
 * into the button holder and holder views. After each inflation, onInflateListeners are run.
 */
package com.ei.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.ei.R
import com.ei.delegates.ElementFindViewById
import com.ei.extensions.setBackgroundResourceCompat
import com.ei.extensions.setVisible
import com.ei.views.ClickableBackgroundResourceFetcher

open class ReElement(@LayoutRes private val layoutId: Int) {
    @IdRes
    open val clickableBackgroundViewId: Int = R.id.lisa_clickable_background_view

    @IdRes
    private val holderId: Int = R.id.lisa_holder

    @IdRes
    private val buttonHolderId: Int = R.id.lisa_button_holder

    @IdRes
    private val dividerViewId: Int = R.id.lisa_divider

    var accessibilityTraversalBefore: ReElement? = null
        set(value) {
            field = value
            // When this element is inflated but the target is not, the id is applied by a listener
            // that runs on the target's inflation. When this element is not inflated yet, nothing
            // happens until inflateAndFillViewInternal reassigns the property.
            view?.let { itemView ->
                value?.view?.let {
                    itemView.accessibilityTraversalBefore = it.id
                } ?: value?.let {
                    it.onInflateListeners.add { _, view -> itemView.accessibilityTraversalBefore = view.id }
                }
            }
        }

    var accessibilityTraversalAfter: ReElement? = null
        set(value) {
            field = value
            // Same deferral as accessibilityTraversalBefore, for the opposite direction.
            view?.let { itemView ->
                value?.view?.let {
                    itemView.accessibilityTraversalAfter = it.id
                } ?: value?.let {
                    it.onInflateListeners.add { _, view -> itemView.accessibilityTraversalAfter = view.id }
                }
            }
        }

    /**
     * inflateAndFillView calls these in order with this element and its new root view. Nothing
     * here removes entries, so every later re-inflation runs them again.
     */
    val onInflateListeners = ArrayList<(ReElement, View) -> Unit>()

    private var divider: View? = null

    var clickableBackgroundView: View? = null

    var onClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            view?.let {
                it.setOnClickListener(value)
                it.isClickable = value != null
                // A clickable element gets the default selectable background, and clearing the
                // listener passes resource 0 instead.
                clickableBackgroundView?.setBackgroundResourceCompat(
                    if (it.isClickable) ClickableBackgroundResourceFetcher.defaultSelectableItemRes
                    else 0
                )
            }
        }

    open var enabled: Boolean = true
        set(value) {
            field = value
            view?.isEnabled = value
        }

    var visible: Boolean = true
        set(value) {
            field = value
            view?.setVisible(value)
        }

    var drawDivider: Boolean = true
        set(value) {
            field = value
            divider?.setVisible(value)
        }

    var view: View? = null

    /**
     * The children are always recorded so that a later inflation includes them. If the element is
     * already inflated, they are inflated into the current button holder at once, which the layout
     * must then contain.
     */
    fun addButtons(vararg buttonElements: ReElement) {
        val list = buttonElements.toList()
        subButtons.addAll(list)
        view?.let { itemView ->
            val inflater = LayoutInflater.from(itemView.context)
            val buttonHolder = itemView.findViewById<ViewGroup>(buttonHolderId)
            inflateSubElements(list, inflater, buttonHolder)
        }
    }

    var subElements = ArrayList<ReElement>()

    var subButtons = ArrayList<ReElement>()

    open fun addSubElements(vararg elements: ReElement) {
        val list = elements.toList()
        subElements.addAll(list)
        view?.let { itemView ->
            val inflater = LayoutInflater.from(itemView.context)
            val holder = itemView.findViewById<ViewGroup>(holderId)
            inflateSubElements(list, inflater, holder)
        }
    }

    /**
     * Listeners run only after inflateAndFillViewInternal returns, so they see the filled view
     * with all children already added.
     */
    fun inflateAndFillView(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        val itemView = inflateAndFillViewInternal(inflater, parentHolder)
        onInflateListeners.forEach { it(this, itemView) }
        return itemView
    }

    open fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        // attachToRoot is false because inflateSubElements adds the returned view to the holder
        // itself.
        return inflater.inflate(layoutId, parentHolder, false).apply {
            // view must be set before the self-assignments below, since each setter touches the
            // view only when it is non-null.
            view = this
            divider = findViewById(dividerViewId)
            // Without a dedicated background view, the root is used only when it has no background of its own
            clickableBackgroundView = view?.findViewById(clickableBackgroundViewId) ?: if (view?.background == null) view else null
            // These self-assignments replay the state stored before inflation onto the new view
            // through the setters. onClickListener comes after clickableBackgroundView is found,
            // because its setter uses it.
            visible = visible
            enabled = enabled
            drawDivider = drawDivider
            onClickListener = onClickListener
            this@ReElement.accessibilityTraversalBefore = this@ReElement.accessibilityTraversalBefore
            this@ReElement.accessibilityTraversalAfter = this@ReElement.accessibilityTraversalAfter
            val buttonHolder = this.findViewById<ViewGroup>(buttonHolderId)
            // A layout without a holder skips these children; they stay in the list but are not
            // shown.
            if (buttonHolder != null) {
                inflateSubElements(subButtons, inflater, buttonHolder)
            }

            val holder = this.findViewById<ViewGroup>(holderId)
            if (holder != null) {
                inflateSubElements(subElements, inflater, holder)
            }
        }
    }

    open fun inflateSubElements(subElements: List<ReElement>, inflater: LayoutInflater, holder: ViewGroup) {
        // The holder is made visible even for an empty list. Each child inflates itself, so nested
        // elements build their whole subtree.
        holder.setVisible(true)
        subElements.forEach {
            holder.addView(
                it.inflateAndFillView(inflater, holder)
            )
        }
    }

    /**
     * Subclasses use this as `by elementFindViewById(id)` to get a view delegate bound to this
     * element.
     */
    fun <T : View> elementFindViewById(@IdRes id: Int) = ElementFindViewById<T>(id, this)
}
