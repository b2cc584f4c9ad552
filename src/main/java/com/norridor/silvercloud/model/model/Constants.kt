package com.norridor.silvercloud.model.model

/**
 * Table and column names of the Member and InstantLocation entities.
 */
object Constants {
    const val TABLE_MEMBER = "mem_member"
    const val KEY_USERNAME = "userName"
    const val KEY_PASSWORD = "password"
    const val KEY_FIRST_NAME = "firstName"
    const val KEY_LAST_NAME = "lastName"
    const val KEY_EMAIL = "email"

    const val TABLE_LOCATION = "loc_location"
    const val KEY_DEVICE_ID = "id"
    const val KEY_SAVE_LAT = "savelat"
    const val KEY_SAVE_LON = "savelon"
}
