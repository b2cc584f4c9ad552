/*
 * Contract for performing an action; the default body does nothing.
 */
package com.cyvotia.inapp

import android.app.Activity
import com.cyvotia.inapp.appNavigation.AppNavigationHandler

interface ActionPerformer {

    fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {}

}
