/*
 * Keeps two ordered lists of detail elements, one for content and one for buttons, and mirrors
 * them into two container views found in the inflated layout. createView inflates the layout and
 * adds a view for each element already in the lists. After that, the add, remove and replace
 * methods change the list at once and make the matching view change through runOnUiThread, but
 * only once the holder exists. Each of these changes, and clearContent, ends by calling
 * onElementsChanged, a hook that subclasses can override.
 */
package com.ei.controls.fragments.templates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.ei.EIApplication
import com.ei.R
import com.ei.controls.fragments.ReFragment
import com.ei.detail.ReElement
import com.ei.extensions.runOnUiThread

abstract class ReDetailFragment: ReFragment() {

    /**
     * Elements can be added before createView runs; createView then builds a view for each element
     * present at that moment.
     */
    val elements = ArrayList<ReElement>()
    val buttons = ArrayList<ReElement>()

    /**
     * Stays null until createView finds it, so changes made earlier only touch the lists.
     */
    private var detailHolder: ViewGroup? = null
    private var buttonHolder: ViewGroup? = null

    @LayoutRes
    open fun getDetailLayout(): Int = R.layout.re_lisa_detail_layout

    open fun getElementsWithSubElements(): ArrayList<ReElement> = getElementsWithSubElementsInternal()

    // Flattens the given elements depth-first, each element followed by its sub-elements.
    fun getElementsWithSubElementsInternal(elementsSubList: List<ReElement> = elements): ArrayList<ReElement> = ArrayList<ReElement>().apply {
        elementsSubList.forEach { element ->
            add(element)
            // For [A, D], where A has sub-element B and B has sub-element C, the result is A, B,
            // C, D.
            addAll(getElementsWithSubElementsInternal(element.subElements))
        }
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater?.inflate(getDetailLayout(), container, false)

        detailHolder = view?.findViewById(R.id.lisa_holder)
        buttonHolder = view?.findViewById(R.id.lisa_button_holder)

        // The root stops saving its own state, and the holders are left out of the state-saving
        // pass that their parent runs over its children.
        view?.isSaveEnabled = false
        view?.isSaveFromParentEnabled = false
        detailHolder?.isSaveFromParentEnabled = false
        buttonHolder?.isSaveFromParentEnabled = false

        if(inflater != null) {
            detailHolder?.let { detailHolder ->
                elements.forEach { element ->
                    detailHolder.addView(element.inflateAndFillView(inflater, detailHolder))
                }
            }

            buttonHolder?.let { buttonHolder ->
                buttons.forEach { element ->
                    buttonHolder.addView(element.inflateAndFillView(inflater, buttonHolder))
                }
            }
        }

        // If the inflater was null, an empty View is returned so that the non-null return type
        // holds.
        return view ?: View(EIApplication.getResourcesContext())
    }

    open fun <T : ReElement> addElement(element: T, position: Int? = null) = element.apply {
        if(position != null) elements.add(position, this) else elements.add(this)

        detailHolder?.let { detailHolder ->
            runOnUiThread {
                // A null position becomes -1, which addView treats as appending, matching
                // elements.add(this).
                detailHolder.addView(element.inflateAndFillView(LayoutInflater.from(detailHolder.context), detailHolder), position ?: -1)
            }
        }

        onElementsChanged()
    }

    open fun onElementsChanged() {}

    fun removeElement(element: ReElement) {
        elements.remove(element)
        detailHolder?.let { detailHolder ->
            runOnUiThread {
                detailHolder.removeView(element.view)
            }
        }
        onElementsChanged()
    }

    fun <T : ReElement> replaceElement(oldElement: ReElement, newElement: T): T {
        // The index is read before removal so that newElement takes the same slot; if oldElement
        // is not in the list, indexOf gives -1 and add throws IndexOutOfBoundsException.
        val oldPosition = elements.indexOf(oldElement)
        elements.remove(oldElement)
        elements.add(oldPosition, newElement)

        detailHolder?.let { detailHolder ->
            runOnUiThread {
                // The index is read from the holder itself on the UI thread, so the new view takes
                // the old view's place among the holder's children.
                val newPosition = detailHolder.indexOfChild(oldElement.view)

                detailHolder.removeView(oldElement.view)

                detailHolder.addView(newElement.inflateAndFillView(LayoutInflater.from(detailHolder.context), detailHolder), newPosition)
            }
        }

        onElementsChanged()

        return newElement
    }

    open fun clearContent() {
        // Iterates over a copy because removeElement removes from elements inside the loop.
        // onElementsChanged fires once per removal and once more at the end.
        ArrayList<ReElement>(elements).forEach { removeElement(it) }
        ArrayList<ReElement>(buttons).forEach { removeButton(it) }
        onElementsChanged()
    }

    fun <T : ReElement> addButton(button: T) = button.apply {
        buttons.add(this)
        buttonHolder?.let { buttonHolder ->
            runOnUiThread {
                buttonHolder.addView(button.inflateAndFillView(LayoutInflater.from(buttonHolder.context), buttonHolder))
            }
        }
        onElementsChanged()
    }

    fun removeButton(button: ReElement) {
        buttons.remove(button)
        buttonHolder?.let { buttonHolder ->
            runOnUiThread {
                buttonHolder.removeView(button.view)
            }
        }
        onElementsChanged()
    }

}
