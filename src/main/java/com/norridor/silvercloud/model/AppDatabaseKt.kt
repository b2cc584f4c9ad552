@file:JvmName("AppDatabaseKt")

package com.norridor.silvercloud.model

//SQLite Database Name
const val DATABASE_NAME = "silvercloud-db"

//Version Number
const val APP_DATABASE_VERSION = 20
