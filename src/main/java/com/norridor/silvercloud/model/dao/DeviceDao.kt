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
 * With REPLACE, insertDevice overwrites the old row when the id already exists. searchDevices
 * wraps key in % wildcards and matches it against name or deviceId, e.g. "van" finds "Caravan".
 * retrieveDeviceById's Single ends in an error when no row matches.
 */
@Dao
interface DeviceDao {
    //For inserting a new device
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevice(device: Device) : Long

    //For updating a current device
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDevice(device: Device)

    //To select a device using a specific id
    @Query("select * from devices where deviceId = :deviceId")
    fun retrieveDeviceById(deviceId: String) : Single<Device>

    //To select all devices ordered by name
    @Query("select * from devices order by name")
    fun retrieveDevices() : Single<List<Device>>

    //To update the device with a saved, fixed tracker location
    @Query("update devices set savelat = :lat, savelon = :lon where deviceId = :deviceId")
    fun updateSavedLocation(lat: Double, lon: Double, deviceId: String)

    //Search, notify with a flowable any time there's a change in the database
    @Query("SELECT * FROM devices")
    fun getDevices(): Flowable<List<Device>>

    //Query the database for tracker devices with searched key
    @Query("select * from devices where name LIKE  '%' || :key || '%' OR deviceId LIKE '%' || :key || '%'")
    fun searchDevices(key: String) : Single<List<Device>>

    //To delete all data from the devices database
    @Query("delete from devices")
    fun clearTable()

}
