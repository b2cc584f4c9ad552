package com.cyvotia.inapp

import android.app.Activity

/**
 * Used while in-app is inactive: renders nothing.
 */
class IamRenderingManagerInactive : IamRenderingManager {
    override fun render(
        inAppMessage: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean {
        return false
    }
}
