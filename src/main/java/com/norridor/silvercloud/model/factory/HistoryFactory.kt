package com.norridor.silvercloud.model.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.view.history.HistoryViewModel

/**
 * Supplies parameters to ViewModels
 */
@Suppress("UNCHECKED_CAST")
class HistoryFactory(private val repository: DeviceRepository)
    : ViewModelProvider.NewInstanceFactory(){

    /**
     * modelClass is ignored and a HistoryViewModel is always built.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>) : T {
        return HistoryViewModel(repository) as T
    }

}
