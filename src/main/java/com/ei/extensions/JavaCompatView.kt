/*
 * Forwards background setters to View extensions, taking the view as an ordinary parameter instead
 * of a receiver.
 */
package com.ei.extensions

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes

class JavaCompatView {
    companion object {

        /**
         * A null background is passed to the extension as it is.
         */
        fun setBackgroundKeepPadding(view: View, background: Drawable?) {
            view.setBackgroundKeepPadding(background)
        }
        fun setBackgroundResourceCompat(view: View, @DrawableRes resId: Int) {
            view.setBackgroundResourceCompat(resId)
        }
    }
}
