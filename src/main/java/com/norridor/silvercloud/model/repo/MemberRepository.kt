/*
 * Holds one shared repository over a member DAO and a device DAO, so storing the member and wiping
 * the device table both go through one object.
 */
package com.norridor.silvercloud.model.repo

import com.norridor.silvercloud.model.dao.DeviceDao
import com.norridor.silvercloud.model.dao.MemberDao
import com.norridor.silvercloud.model.model.Member

class MemberRepository(
    private val memberDao: MemberDao,
    private val deviceDao: DeviceDao
) {
    companion object {
        @Volatile
        private var instance: MemberRepository? = null

        /**
         * The first call wins: later calls return the same instance and ignore their DAOs.
         */
        fun getInstance(memberDao: MemberDao, deviceDao: DeviceDao): MemberRepository {
            var tmp = instance

            if (tmp == null) {
                synchronized(this) {
                    tmp = instance
                    if (tmp == null) {
                        tmp = MemberRepository(memberDao, deviceDao)
                        instance = tmp
                    }
                }
            }

            return tmp!!
        }
    }

    fun insertMember(member: Member) = memberDao.insertMember(member)

    fun retrieveMember(): Member = memberDao.getCurrentMember()

    /**
     * Clears the device table through deviceDao, not memberDao, which has the same effect as
     * DeviceRepository.deleteAll.
     */
    fun removeAllDevices() {
        deviceDao.clearTable()
    }
}
