package com.norridor.silvercloud.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norridor.silvercloud.model.model.Member

/**
 * getCurrentMember runs synchronously, so it must be called off the main thread. With LIMIT 1 and
 * no ORDER BY, the row returned is unspecified if the table holds more than one member.
 */
@Dao
interface MemberDao {
    //For inserting a new user into the database
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertMember(member: Member) : Long

    //For updating a current member
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMember(member: Member)

    //To select the current member
    @Query("SELECT * FROM mem_member LIMIT 1")
    fun getCurrentMember() : Member

    //To delete all data from the members database
    @Query("DELETE FROM mem_member")
    fun clearTable()

}
