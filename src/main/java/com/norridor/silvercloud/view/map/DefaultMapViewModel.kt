/*
 * Holds a MutableLiveData of MapUiState and a SilverCloudInterface service. The service is created
 * by SilverCloudInterface.create() on first access; the repository is only stored.
 */
package com.norridor.silvercloud.view.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.service.SilverCloudInterface

class DefaultMapViewModel(private val repository: DeviceRepository): ViewModel() {
    val state = MutableLiveData<MapUiState>()

    private val silverCloudService: SilverCloudInterface by lazy {
        SilverCloudInterface.create()
    }
}
