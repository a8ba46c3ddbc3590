/*
 * Holds the edition URL base for the LibraMemoria pages and builds the funerals and obituaries
 * URLs from it through LibraMemoriaHelper, giving null when no base was set. It also passes on
 * DidomiHelper's consent JavaScript LiveData. The constructor is private, so instances come only
 * from the nested Factory.
 */
package com.e_i.presse.view.libramemoria

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.helpers.didomi.DidomiHelper
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper

class LibraMemoriaFagmentViewModel private constructor(private val editionRelativeUrlBase: String?): ViewModel() {

    // region CONSTRUCTOR
    class Factory(private val editionRelativeUrlBase: String?): ViewModelProvider.NewInstanceFactory(){
        /**
         * The cast is unchecked: whatever modelClass is asked for, this factory returns a
         * LibraMemoriaFagmentViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LibraMemoriaFagmentViewModel(editionRelativeUrlBase) as T
        }

    }
    // endregion CONSTRUCTOR


    // region PUBLIC METHODS
    fun getFuneralsUrl() = editionRelativeUrlBase?.let{ LibraMemoriaHelper.getFuneralsUrl(it) }

    fun getObituariesUrl() = editionRelativeUrlBase?.let{ LibraMemoriaHelper.getObituariesUrl(it) }

    fun getConsentJavaScriptLiveData() = DidomiHelper.getConsentJavaScriptLiveData()
    // endregion PUBLIC METHODS
}
