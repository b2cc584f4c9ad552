package com.cyvotia.inapp

/**
 * Fetches the in-app configuration from the SDK's server.
 */
interface InappConfigurationManager {
    fun start()

    fun clear()
}
