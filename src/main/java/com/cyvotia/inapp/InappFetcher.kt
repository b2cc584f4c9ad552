package com.cyvotia.inapp

/**
 * Polls the SDK's server for the in-app messages.
 */
interface InappFetcher {
    fun start()

    fun stop()

    fun setPollingInterval(pollingIntervalMillis: Long)
}
