/*
 * Wraps a DeviceDao in one shared repository and passes each device operation straight to it, with
 * no logic of its own. Callers get the shared object through getInstance, and reads come back as
 * RxJava Single values.
 */
package com.norridor.silvercloud.model.repo

import com.norridor.silvercloud.model.dao.DeviceDao
import com.norridor.silvercloud.model.model.Device
import io.reactivex.Single

class DeviceRepository(private val deviceDao: DeviceDao) {
    companion object {
        @Volatile
        private var instance: DeviceRepository? = null

        /**
         * Double-checked locking: the volatile field is read once without a lock, then read again
         * under it, so racing threads build only one repository. Once the repository exists, later
         * calls ignore their argument.
         */
        fun getInstance(deviceDao: DeviceDao): DeviceRepository {
            var tmp = instance

            if (tmp == null) {
                synchronized(this) {
                    tmp = instance
                    if (tmp == null) {
                        tmp = DeviceRepository(deviceDao)
                        instance = tmp
                    }
                }
            }

            return tmp!!
        }
    }

    fun insertDevice(device: Device) = deviceDao.insertDevice(device)

    fun retrieveDevices(): Single<List<Device>> = deviceDao.retrieveDevices()

    fun updateDevice(device: Device) = deviceDao.updateDevice(device)

    fun updateSavedLocation(lat: Double, lon: Double, deviceId: String) =
        deviceDao.updateSavedLocation(lat, lon, deviceId)

    fun searchDevices(key: String) = deviceDao.searchDevices(key)

    fun retrieveDeviceById(deviceId: String): Single<Device> =
        deviceDao.retrieveDeviceById(deviceId)

    fun deleteAll() {
        deviceDao.clearTable()
    }
}
