/*
 * Creates the device list view model and hands it the device and location repositories that the
 * factory receives when it is built.
 */
package com.norridor.silvercloud.model.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.view.deviceList.DeviceViewModel

/**
 * Supplies parameters to ViewModels
 */
@Suppress("UNCHECKED_CAST")
class DeviceFactory (private val repository: DeviceRepository,
                     private val locationRepository: InstantLocationRepository)
    : ViewModelProvider.NewInstanceFactory(){



    /**
     * modelClass is never checked: every request yields a new DeviceViewModel, cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>) : T{
        return DeviceViewModel(repository, locationRepository) as T
    }

}
