package com.cyvotia.inapp

import com.cyvotia.inapp.network.mappers.InAppConfiguration
import com.cyvotia.inapp.utils.InappLog
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each start fetches the configuration for this app version on a background thread and hands a
 * valid one to onConfigurationRetrieved; clear drops the answers of fetches still under way.
 */
class InappConfigurationManagerImpl(
    private val serverHandler: IamServerHandler,
    private val appVersionName: String,
    private val onConfigurationRetrieved: (InAppConfiguration) -> Unit
) : InappConfigurationManager {
    private val executor = Executors.newSingleThreadExecutor()
    private val generation = AtomicInteger()

    override fun start() {
        val started = generation.get()
        executor.execute {
            try {
                val configuration = InAppConfiguration.ModelMapper.from(serverHandler.fetchConfiguration(appVersionName))
                when {
                    generation.get() != started -> InappLog.log("Configuration dropped - cleared meanwhile")
                    configuration == null -> InappLog.w(InappLog.Source.Configuration, "Invalid in-app configuration")
                    else -> onConfigurationRetrieved(configuration)
                }
            } catch (t: Throwable) {
                InappLog.error(InappLog.Source.Configuration, "Fetching the in-app configuration failed", t)
            }
        }
    }

    override fun clear() {
        generation.incrementAndGet()
    }
}
