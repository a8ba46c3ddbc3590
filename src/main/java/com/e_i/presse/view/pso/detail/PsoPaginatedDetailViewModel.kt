/*
 * Keeps the URL list and the last viewed page index across fragment recreation. Factory passes
 * both values in, since the ViewModel has no no-argument constructor.
 */
package com.e_i.presse.view.pso.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PsoPaginatedDetailViewModel(var lastIndex: Int, val detailUrlList: List<String>) : ViewModel() {
    class Factory(private val lastIndex: Int, private val detailUrlList: List<String>) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory must only be asked for
            // PsoPaginatedDetailViewModel.
            @Suppress("UNCHECKED_CAST")
            return PsoPaginatedDetailViewModel(lastIndex, detailUrlList) as T
        }
    }
}
