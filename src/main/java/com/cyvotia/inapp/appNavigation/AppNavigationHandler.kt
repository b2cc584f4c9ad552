package com.cyvotia.inapp.appNavigation

import android.app.Activity

/**
 * The app's handler of app-navigation actions: it lists the commands it supports and opens the
 * screen a command names.
 */
interface AppNavigationHandler {
    val supportedAppNavigationCommands: List<String>?

    fun handleAppNavigation(activity: Activity, appNavigationCommand: String)
}
