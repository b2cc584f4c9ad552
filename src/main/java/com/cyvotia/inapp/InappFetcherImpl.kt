/*
 * A single-thread scheduled executor runs fetch; start creates it, stop discards it, and all three
 * public methods share the object's lock over that field.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.network.mappers.InAppMessagesMapper
import com.cyvotia.inapp.utils.InappLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Fetches the messages at once on start and then every polling interval until stopped; each
 * successful fetch is handed to onMessagesRetrieved on the polling thread.
 */
class InappFetcherImpl(
    private val serverHandler: IamServerHandler,
    private val onMessagesRetrieved: (List<InAppMessage>) -> Unit
) : InappFetcher {
    /**
     * Read only when start schedules, so a new interval applies after the next stop and start.
     */
    private var pollingIntervalMillis = DEFAULT_POLLING_INTERVAL_MILLIS
    private var executor: ScheduledExecutorService? = null

    @Synchronized
    override fun start() {
        // A repeated start keeps the schedule already running.
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleWithFixedDelay(::fetch, 0, pollingIntervalMillis, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    override fun stop() {
        // shutdownNow also interrupts a fetch under way.
        executor?.shutdownNow()
        executor = null
    }

    @Synchronized
    override fun setPollingInterval(pollingIntervalMillis: Long) {
        this.pollingIntervalMillis = pollingIntervalMillis
    }

    private fun fetch() {
        // Catching every Throwable keeps polling alive, because scheduleWithFixedDelay runs no
        // further fetches once a task throws.
        try {
            onMessagesRetrieved(InAppMessagesMapper.from(serverHandler.fetchMessages()))
        } catch (t: Throwable) {
            InappLog.error(InappLog.Source.Fetcher, "Fetching the in-app messages failed", t)
        }
    }

    companion object {
        const val DEFAULT_POLLING_INTERVAL_MILLIS = 60_000L
    }
}
