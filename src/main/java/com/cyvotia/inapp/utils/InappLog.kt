/*
 * log writes at debug level, w and error at warning and error level with their Source in front, as
 * "Fetcher: message"; error also passes the throwable to Timber.
 */
package com.cyvotia.inapp.utils

import timber.log.Timber

/**
 * The in-app part's log, through Timber under the "Inapp" tag.
 */
object InappLog {
    private const val TAG = "Inapp"

    enum class Source {
        Manager, Configuration, Fetcher, Server
    }

    fun log(message: String) {
        Timber.tag(TAG).d(message)
    }

    fun w(source: Source, message: String) {
        Timber.tag(TAG).w("%s: %s", source, message)
    }

    fun error(source: Source, message: String, throwable: Throwable) {
        Timber.tag(TAG).e(throwable, "%s: %s", source, message)
    }
}
