package com.e_i.presse.core.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class FragmentBase<T : FragmentBaseListener?> : Fragment() {
    @JvmField
    protected var listener: T? = null

    abstract fun getFragmentLayout(): Int

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as T
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    open fun onBackPressed() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getFragmentLayout(), container, false)
    }
}
