package com.norridor.silvercloud.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norridor.silvercloud.model.model.InstantLocation

import io.reactivex.Single

/**
 * insertLocation returns -1 and leaves the existing row untouched when the device id is already
 * stored. getLocationById's Single fails with an error rather than emitting null when the id has
 * no row.
 */
@Dao
interface InstantLocationDao {
    //For inserting a new location
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLocation(location: InstantLocation) : Long

    //For updating a current location
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLocation(location: InstantLocation)

    //To select a location using a specific device id
    @Query("SELECT * FROM loc_location where id = :deviceId")
    fun getLocationById(deviceId: String) : Single<InstantLocation>

    //To delete all data from the locations database
    @Query("DELETE FROM loc_location")
    fun clearTable()

}
