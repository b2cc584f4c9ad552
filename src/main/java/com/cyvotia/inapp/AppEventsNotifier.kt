package com.cyvotia.inapp

import android.app.Activity

/**
 * Tells whether the app is in the foreground and which activity is in front.
 */
interface AppEventsNotifier {
    var onAppForegroundEvent: ((Boolean) -> Unit)?
    var onActivityInForeground: (() -> Unit)?
    val isAppInForeground: Boolean
    val activeActivity: Activity?

    fun clear()
}
