/*
 * Creates the map view model and passes it the device and location repositories given to the
 * factory's constructor.
 */
package com.norridor.silvercloud.model.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.view.map.MapViewModel

/**
 * Supplies parameters to ViewModels
 */
@Suppress("UNCHECKED_CAST")
class MapFactory(private val repository: DeviceRepository,
                 private val locationRepository: InstantLocationRepository)
    : ViewModelProvider.NewInstanceFactory(){

    /**
     * Ignores modelClass and always returns a new MapViewModel, cast to the requested type T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>) : T {
        return MapViewModel(repository, locationRepository) as T
    }

}
