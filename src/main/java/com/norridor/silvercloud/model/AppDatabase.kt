package com.norridor.silvercloud.model

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase

import com.norridor.silvercloud.model.dao.DeviceDao
import com.norridor.silvercloud.model.dao.InstantLocationDao
import com.norridor.silvercloud.model.dao.MemberDao
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.model.model.InstantLocation
import com.norridor.silvercloud.model.model.Member

//Class to define the RoomDatabase
@Database(entities = [Member::class, Device::class, InstantLocation::class],
    version= APP_DATABASE_VERSION,
    exportSchema = true)
/**
 * Lets Room store Calendar fields as epoch-millisecond Long columns through Converters.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    //Build database with unique instance
    companion object {
        /**
         * Volatile so a thread reading outside the lock sees the instance once another thread has
         * assigned it.
         */
        @Volatile private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from each building a database.
         */
        fun getInstance(context: Context): AppDatabase =
                instance ?: synchronized(this) {
                    instance ?: buildDatabase(context).also { instance = it}
                }

        //Build the database
        private fun buildDatabase(context: Context): AppDatabase {
            // No migrations are added, so fallbackToDestructiveMigration drops and recreates every
            // table whenever APP_DATABASE_VERSION changes, losing stored rows.
            return Room.databaseBuilder(context, AppDatabase::class.java,
                    DATABASE_NAME)
                .fallbackToDestructiveMigration()  //TODO Add migrations so data doesn't get erased during development
                .addCallback(object : RoomDatabase.Callback(){
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .build()
        }
    }

    //Remove all data from the database tables
    fun removeAllTables(){
        // Three separate deletes, not one transaction, so a failure partway leaves the earlier
        // tables already emptied.
        memberDao().clearTable()
        deviceDao().clearTable()
        instantLocationDao().clearTable()
    }

    //Link all of the database interfaces to the AppDatabase
    abstract fun memberDao(): MemberDao

    abstract fun deviceDao(): DeviceDao

    abstract fun instantLocationDao(): InstantLocationDao

}
