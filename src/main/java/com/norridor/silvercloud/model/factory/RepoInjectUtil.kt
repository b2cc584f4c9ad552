/*
 * Builds repositories from the DAOs of one shared AppDatabase and wraps them in the factories that
 * create the view models. Each provide method first gets the repositories it needs, then passes
 * them to a new factory. The database itself is built on the first AppDatabase.getInstance call
 * and reused by every later call.
 */
package com.norridor.silvercloud.model.factory

import android.content.Context

import com.norridor.silvercloud.model.AppDatabase
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.model.repo.MemberRepository

/**
 * Initialises and passes the repositories and factories used to instantiate the view models
 */
object RepoInjectUtil {

    //GET USER
    fun getMemberRepository(context: Context) : MemberRepository {
        // AppDatabase.getInstance is called twice here, but both calls return the same database
        // instance, so both DAOs come from one database.
        return MemberRepository.getInstance(
            AppDatabase.getInstance(context).memberDao(),
            AppDatabase.getInstance(context).deviceDao())
    }

    fun provideMemberViewModelFactory(context: Context): MemberFactory {
        val repository = getMemberRepository(context)
        return MemberFactory(repository)
    }

    //GET HISTORY
    fun provideHistoryFactory(context: Context): HistoryFactory {
        val repository = getDeviceRepository(context)
        return HistoryFactory(repository)
    }

    //GET DEVICE LIST
    fun getDeviceRepository(context: Context) : DeviceRepository {
        return DeviceRepository.getInstance(
            AppDatabase.getInstance(context).deviceDao())
    }

    //GET VALUE OF LOCATION SELECTED
    fun getInstantLocationRepository(context: Context) : InstantLocationRepository{
        return InstantLocationRepository.getInstance(
            AppDatabase.getInstance(context).instantLocationDao())
    }


    /**
     * Each call makes a new DeviceFactory, and only the database beneath the two repositories is
     * shared.
     */
    fun provideDeviceViewModelFactory(context: Context): DeviceFactory {
        val repository = getDeviceRepository(context)
        val locationRepository = getInstantLocationRepository(context)
        return DeviceFactory(repository, locationRepository)
    }

    //GET MAP DEVICE LIST
    fun getMapRepository(context: Context) : DeviceRepository {
        // This is the same call as getDeviceRepository, so the map and device list factories both
        // get a repository over the same device DAO.
        return DeviceRepository.getInstance(
            AppDatabase.getInstance(context).deviceDao())
    }

    fun provideMapViewModelFactory(context: Context): MapFactory {
        val repository = getMapRepository(context)
        val locationRepository = getInstantLocationRepository(context)
        return MapFactory(repository, locationRepository)
    }

}
