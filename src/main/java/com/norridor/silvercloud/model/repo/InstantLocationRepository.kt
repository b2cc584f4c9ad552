/*
 * Gives one shared repository that stores and reads per-device instant locations through its
 * InstantLocationDao, and only forwards calls to it.
 */
package com.norridor.silvercloud.model.repo

import com.norridor.silvercloud.model.dao.InstantLocationDao
import com.norridor.silvercloud.model.model.InstantLocation
import io.reactivex.Single

class InstantLocationRepository(
    private val instantLocationDao: InstantLocationDao
) {
    companion object {
        @Volatile
        private var instance: InstantLocationRepository? = null

        /**
         * The second null check under the lock stops two racing threads from each creating an
         * instance. Once the instance is set, the DAO passed in is ignored.
         */
        fun getInstance(instantLocationDao: InstantLocationDao): InstantLocationRepository {
            var tmp = instance

            if (tmp == null) {
                synchronized(this) {
                    tmp = instance
                    if (tmp == null) {
                        tmp = InstantLocationRepository(instantLocationDao)
                        instance = tmp
                    }
                }
            }

            return tmp!!
        }
    }

    fun insertLocation(location: InstantLocation) = instantLocationDao.insertLocation(location)

    fun retrieveLocation(deviceId: String): Single<InstantLocation> = instantLocationDao.getLocationById(deviceId)
}
