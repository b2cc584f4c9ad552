package com.norridor.silvercloud.model

import androidx.room.TypeConverter

import java.util.Calendar

//Types so the calendar time can be saved to the database
class Converters {
        @TypeConverter
        fun datestampToCalendar(value: Long): Calendar {
            // The Calendar takes the device's default time zone; only the millisecond instant is
            // stored, not the zone.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = value
            return calendar
        }

        @TypeConverter
        fun calendarToDatestamp(calendar: Calendar): Long = calendar.timeInMillis

}
