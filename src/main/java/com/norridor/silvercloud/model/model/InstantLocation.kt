package com.norridor.silvercloud.model.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

//Entity - when the table is created in the database with the columns:
@Entity(tableName = Constants.TABLE_LOCATION)
data class InstantLocation(
    @PrimaryKey
    @ColumnInfo(name = Constants.KEY_DEVICE_ID)
    val id: String,

    /* Saved location */
    @ColumnInfo(name= Constants.KEY_SAVE_LAT)
    var savelat: Double? = null,

    @ColumnInfo(name = Constants.KEY_SAVE_LON)
    var savelon: Double? = null
)
