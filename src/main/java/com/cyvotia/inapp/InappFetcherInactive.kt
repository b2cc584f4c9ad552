package com.cyvotia.inapp

/**
 * Used while in-app is inactive: fetches nothing.
 */
class InappFetcherInactive : InappFetcher {
    override fun start() {}

    override fun stop() {}

    override fun setPollingInterval(pollingIntervalMillis: Long) {}
}
