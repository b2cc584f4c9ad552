package com.norridor.silvercloud.model.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

//Entity - when the table is created in the database with the columns:
@Entity(tableName = Constants.TABLE_MEMBER)
data class Member(
    @PrimaryKey(autoGenerate = true)
    val id: Int?,

    /* User Account */
    @SerializedName("userName")
    @ColumnInfo(name = Constants.KEY_USERNAME)
    var userName: String? = null,
    @SerializedName("password")
    @ColumnInfo(name= Constants.KEY_PASSWORD)
    var password: String? = null,

    @ColumnInfo(name = Constants.KEY_FIRST_NAME)
    var firstName: String? = null,
    @ColumnInfo(name = Constants.KEY_LAST_NAME)
    var lastName: String? = null,

    @ColumnInfo(name = Constants.KEY_EMAIL)
    var email: String? = null
)
