package com.norridor.silvercloud

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.cyvotia.core.Copilot
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity

/**
 * The app's start: the stored preferences, then the embedded SDK (configured by the manifest's
 * meta-data). No analytics destination of the app's own exists, so setup gets no event log
 * provider. In-app message buttons may navigate to the bottom navigation's four destinations.
 */
class SilverCloudApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        Copilot.setup(this, emptyList()).registerAppNavigationHandler(BottomNavigationCommands)
    }

    /**
     * Opens a bottom-navigation destination as the screens' bottom bars do (view_all is
     * MainActivity with "activitymain"="0").
     */
    private object BottomNavigationCommands : AppNavigationHandler {
        override val supportedAppNavigationCommands = listOf("device_list", "view_all", "activate_new_device", "resources")

        override fun handleAppNavigation(activity: Activity, appNavigationCommand: String) {
            val screen = when (appNavigationCommand) {
                "device_list", "view_all" -> MainActivity::class.java
                "activate_new_device" -> AddDeviceActivity::class.java
                "resources" -> ResourcesActivity::class.java
                else -> return
            }
            val intent = Intent(activity, screen)
            if (appNavigationCommand == "view_all") intent.putExtra("activitymain", "0")
            activity.startActivity(intent)
        }
    }
}
