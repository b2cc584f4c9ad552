package com.norridor.silvercloud.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norridor.silvercloud.model.model.Device

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * With IGNORE, insertDevice returns -1 and keeps the old row when the id already exists, so
 * existing devices must go through updateDevice. searchDevices passes key to LIKE as given, so
 * callers add their own wildcards, e.g. "%van%". retrieveDeviceById's Single ends in an error when
 * no row matches.
 */
@Dao
interface DeviceDao {
    //For inserting a new device
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertDevice(device: Device) : Long

    //For updating a current device
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDevice(device: Device)

    //To select a device using a specific id
    @Query("SELECT * FROM dev_device where id = :deviceId")
    fun retrieveDeviceById(deviceId: String) : Single<Device>

    //To select all devices ordered by id
    @Query("SELECT * FROM dev_device order by id")
    fun retrieveDevices() : Single<List<Device>>

    //To update the device with a saved, fixed tracker location
    @Query("UPDATE dev_device SET recentLat = :lat, recentLong = :lon where id = :deviceId")
    fun updateSavedLocation(lat: Double, lon: Double, deviceId: String)

    //Search, notify with a flowable any time there's a change in the database
    @Query("SELECT * FROM dev_device")
    fun getDevices(): Flowable<Device>

    //Query the database for tracker devices with searched key
    @Query("SELECT * FROM dev_device WHERE name LIKE :key ORDER BY name")
    fun searchDevices(key: String) : Single<List<Device>>

    //To delete all data from the devices database
    @Query("DELETE FROM dev_device")
    fun clearTable()

}
