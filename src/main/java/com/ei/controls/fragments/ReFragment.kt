package com.ei.controls.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ei.EIApplication

/**
 * Refacto class for all EI fragment
 */
abstract class ReFragment : Fragment() {

    /**
     * Returns the context this fragment is currently associated with.
     * If the context has not been set, uses EIApplication context instead
     */
    override fun getContext(): Context {
        // Never null: while detached, this falls back to the application context.
        return super.getContext() ?: EIApplication.getApplication()
    }

    /**
     * Fill the view with EI Controls
     */
    open fun fillView() {}
    abstract fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Create a view using the associated layout resource
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // fillView runs before onCreateView returns, so the fragment's own view is not set yet
        // during fillView.
        val view =
            createView(inflater, container, savedInstanceState)
        fillView()
        return view

    }


    companion object {

        /**
         * Helper for instantiating a new ReFragment
         * @param fragClass
         *    The ReFragment subclass
         * @param args
         *    Bundle of ReFragment arguments (empty Bundle by default)
         * @return new instance of ReFragment
         */
        fun <T> instantiate(fragClass: Class<T>, args: Bundle? = Bundle()) : T{
            // Unchecked cast to T. The class must have a public no-argument constructor. args
            // defaults to an empty Bundle.
            return Fragment.instantiate(EIApplication.getApplication(), fragClass.getName(), args) as T
        }
    }

}
