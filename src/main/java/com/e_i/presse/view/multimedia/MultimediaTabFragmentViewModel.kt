/*
 * Keeps the last selected tab of the multimedia pager so it outlives the fragment's view.
 * MultimediaTabFragment writes it on each page change and reads it back once its view is created.
 */
package com.e_i.presse.view.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// ================================================================================
// MARK: - Constructor
// ================================================================================
class MultimediaTabFragmentViewModel private constructor() : ViewModel() {

    /**
     * Last selected tab position
     */
    var tabLastPosition: Int? = null

    // ================================================================================
    // MARK: - Factory
    // ================================================================================
    class Factory : ViewModelProvider.NewInstanceFactory() {

        // ================================================================================
        // MARK: - ViewModelProvider.NewInstanceFactory
        // ================================================================================
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The constructor is private, so this factory is the only way to build the view model.
            // It ignores modelClass and always returns this type, so the cast holds only when this
            // class is requested.
            @Suppress("UNCHECKED_CAST")
            return MultimediaTabFragmentViewModel() as T
        }
    }
}
