package com.cyvotia.inapp

import com.cyvotia.inapp.appNavigation.AppNavigationHandler

/**
 * The SDK's own calls into the in-app manager: session start and end, and the app's navigation
 * handler.
 */
interface InappManagerPrivateApi {
    fun onLoggedInSessionStarted(userId: String?)

    fun onLoggedInSessionEnded()

    fun registerAppNavigationHandler(appNavigationHandler: AppNavigationHandler?)
}
