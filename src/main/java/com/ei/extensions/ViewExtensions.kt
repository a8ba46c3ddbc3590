/*
 * Extension helpers for Android views. They cover walking a ViewGroup's children with index loops,
 * a mutable iterator and a Sequence built on it. They also cover keyboard and IME action wiring on
 * EditText, layout inflation, background changes that keep padding, and visibility toggles that
 * use GONE for null or blank content. The text and hint helpers call setVisible first and then
 * read isVisible to decide whether to set content. setBackgroundResourceCompat goes through
 * setBackgroundKeepPadding.
 */
package com.ei.extensions

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.ei.detail.ReElement
import com.ei.utils.KeyboardUtils

/**
 * Resolves textColorPrimary from the theme with references followed. A nonzero resourceId means it
 * points to a color resource, read through ContextCompat. Otherwise data holds a literal color
 * int.
 */
@ColorInt
fun Toolbar.getTitleColor(): Int {
    val textAttr = TypedValue()
    context.theme.resolveAttribute(android.R.attr.textColorPrimary, textAttr, true)
    return if (textAttr.resourceId != 0) ContextCompat.getColor(context, textAttr.resourceId) else textAttr.data
}

/**
 * Each call to iterator() builds a fresh index-based iterator, so the sequence can be walked again
 * and reads the current children lazily.
 */
fun ViewGroup.getChildren(): Sequence<View> {
    return object : Sequence<View> {
        override fun iterator(): Iterator<View> {
            return this@getChildren.iterator()
        }
    }
}

/**
 * childCount is read once before the loop, so children added by action are not visited.
 */
fun ViewGroup.forEach(action: (child: View) -> Unit) {
    val size = childCount
    if (size > 0) {
        var i = 0
        do {
            val child = getChildAt(i)
            action(child)
        } while (++i < size)
    }
}

/**
 * Stops at the first child that matches. An empty group returns false.
 */
fun ViewGroup.any(predicate: (child: View) -> Boolean): Boolean {
    val size = childCount
    if (size > 0) {
        var i = 0
        do {
            val child = getChildAt(i)
            val condition = predicate(child)
            if (condition) {
                return true
            }
        } while (++i < size)
    }

    return false
}

/**
 * Stops at the first child that fails. An empty group returns true.
 */
fun ViewGroup.all(predicate: (child: View) -> Boolean): Boolean {
    val size = childCount
    if (size > 0) {
        var i = 0
        do {
            val child = getChildAt(i)
            val condition = predicate(child)
            if (!condition) {
                return false
            }
        } while (++i < size)
    }

    return true
}

/**
 * index points at the next child, and hasNext reads childCount live. remove steps index back, so
 * it deletes the child last returned. For example, after next() returns child 2, index is 3;
 * remove deletes child 2 and sets index to 2, so the former child 3 comes next.
 */
fun ViewGroup.iterator(): MutableIterator<View> {
    return object : MutableIterator<View> {
        private var index = 0

        override fun next(): View {
            // getChildAt returns null outside the range, which is turned into
            // IndexOutOfBoundsException.
            return getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }

        override fun hasNext(): Boolean {
            return index < childCount
        }

        override fun remove() {
            removeViewAt(--index)
        }
    }
}

fun EditText.hideKeyboard() {
    KeyboardUtils.hideKeyboard(this)
}

fun EditText.showKeyboard() {
    KeyboardUtils.showKeyboard(this)
}

/**
 * ViewGroup why we also provide this as function and "this" is handled as
 * parent let you use this with whatever view you want
 */
fun View.inflate(
    @LayoutRes resource: Int,
    root: ViewGroup? = this as? ViewGroup,
    attachToRoot: Boolean = false
): View {
    // By default root is this view when it is a ViewGroup, so the inflated layout gets layout
    // params from it. With attachToRoot false, the returned view is not added to root.
    return LayoutInflater.from(context).inflate(resource, root, attachToRoot)
}

/**
 * Set missed compat method
 * keep original padding value rather than android:background="@drawable/selectable_item_background_borderless" override padding value by 0
 */
infix fun View.setBackgroundKeepPadding(background: Drawable?) {
    // The current padding is read before the background changes, because a background with padding
    // replaces the view's padding.
    val paddingLeft = this.paddingLeft
    val paddingTop = this.paddingTop
    val paddingRight = this.paddingRight
    val paddingBottom = this.paddingBottom
    val padding = Rect()
    var newPaddingLeft = paddingLeft
    var newPaddingTop = paddingTop
    var newPaddingRight = paddingRight
    var newPaddingBottom = paddingBottom
    // Each nonzero side of the drawable's padding wins, and zero sides keep the old value. For
    // example, old 8,8,8,8 with drawable 4,0,4,0 gives 4,8,4,8.
    if (background != null && background.getPadding(padding)) {
        // get the custom padding
        newPaddingLeft = if (padding.left == 0) paddingLeft else padding.left
        newPaddingTop = if (padding.top == 0) paddingTop else padding.top
        newPaddingRight = if (padding.right == 0) paddingRight else padding.right
        newPaddingBottom = if (padding.bottom == 0) paddingBottom else padding.bottom
    }

    // Padding is reapplied after the background. setPaddingRelative treats the left and right
    // values as start and end, which swap in right-to-left layouts.
    ViewCompat.setBackground(this, background)

    // set padding
    ViewCompat.setPaddingRelative(this, newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom)
}

/**
 * For xml to set background resource compat method, keeping the view's padding
 */
infix fun View.setBackgroundResourceCompat(@DrawableRes resId: Int) {
    // A resId of 0 means no resource, so the background is left untouched.
    if (resId == 0) return
    setBackgroundKeepPadding(ContextCompat.getDrawable(context, resId))
}

/**
 * Inflates the element and adds its view to this ViewGroup
 */
fun ViewGroup.addElement(element: ReElement, index: Int = -1) {
    val inflater = LayoutInflater.from(context)
    // An index of -1 makes addView append the view at the end.
    addView(element.inflateAndFillView(inflater, this), index)
}

fun EditText.setImeAction(
    label: String?,
    actionType: Int = EditorInfo.IME_ACTION_SEND,
    action: ((EditText) -> Unit)?
) {
    // imeOptions and the label use the same actionType, so the keyboard shows that action. The
    // listener consumes only that action, and only when action is non-null; all other cases return
    // false for default handling.
    imeOptions = actionType
    setImeActionLabel(label, actionType)
    setOnEditorActionListener { _, triggerId, _ ->
        if (triggerId == actionType && action != null) {
            action.invoke(this)
            true
        } else {
            false
        }
    }
}

/**
 * Set the visibility of a [View]
 */
fun View.setVisible(isVisible: Boolean) {
    // false uses GONE rather than INVISIBLE, so the view also gives up its layout space.
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Both INVISIBLE and GONE count as not visible.
 */
fun View.isVisible(): Boolean = this.visibility == View.VISIBLE

/**
 * Set the visibility of a [ImageView]
 */
fun ImageView.setImageDrawableAndVisibility(drawable: Drawable?) {
    // A null drawable only hides the view; the previous drawable stays set.
    if (drawable == null) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setImageDrawable(drawable)
    }
}

fun TextView.setTextAndVisibility(newText: CharSequence?) {
    // Null or blank text hides the view, and text is set only when it is shown. For example, "  "
    // gives GONE and keeps the old text.
    setVisible(!newText.isNullOrBlank())
    if (isVisible()) setText(newText)
}

fun EditText.setHintAndVisibility(newHint: CharSequence?) {
    // The hint follows the same rule: a blank hint hides the field and leaves the old hint in
    // place.
    setVisible(!newHint.isNullOrBlank())
    if (isVisible()) setHint(newHint)
}

/**
 * Removes the view from whatever parent it has. Does nothing if the parent is not a ViewGroup
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
