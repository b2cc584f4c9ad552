package com.cyvotia.inapp

import android.app.Activity

/**
 * Shows a message on an activity; true when it is going to be shown.
 */
interface IamRenderingManager {
    fun render(
        inAppMessage: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean
}
