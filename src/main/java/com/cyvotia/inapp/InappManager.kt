package com.cyvotia.inapp

/**
 * The app's switch for in-app messages; they are enabled until disable is called.
 */
interface InappManager {
    fun enable()

    fun disable()
}
