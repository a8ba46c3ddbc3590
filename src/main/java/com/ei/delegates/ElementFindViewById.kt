/*
 * Property delegate that looks up a view by id inside the element's current inflated view on every
 * read, yielding null before inflation.
 */
package com.ei.delegates

import android.view.View
import androidx.annotation.IdRes
import com.ei.detail.ReElement
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ElementFindViewById<T : View>(@IdRes val id: Int, val element: ReElement) : ReadOnlyProperty<Any?, T?> {
    var view: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return element.view?.findViewById(id)
    }
}
