/*
 * Models what a tapped in-app message element does. Each Action subclass carries its own data, and
 * when preform is called with the current Activity it hands that data to an IntentUtils helper or
 * to the optional navigation handler. None keeps the interface's empty preform, so performing it
 * does nothing.
 */
package com.cyvotia.inapp

import android.app.Activity
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.utils.IntentUtils
import timber.log.Timber

open class Action : ActionPerformer {

    object None : Action()

    object AppStoreRate : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            IntentUtils.rateMyApp(activity)
        }
    }

    class WebNavigationData(val url: String) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            IntentUtils.openCustomChromeTab(activity, url)
        }
    }

    class SendEmail(val mailTo: String?, val subject: String?, val body: String?) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            IntentUtils.openMailComposer(activity, mailTo, subject, body)
        }
    }

    class Share(val shareText: String?) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            IntentUtils.openShareInterface(activity, shareText)
        }
    }

    class Call(val phoneNumber: String?) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            IntentUtils.openDialer(activity, phoneNumber)
        }
    }

    /**
     * Does nothing when no navigation handler is passed, because the handler is reached only
     * through a safe call.
     */
    class AppNavigation(val appNavigationCommand: String) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            appNavigationHandler?.handleAppNavigation(activity, appNavigationCommand)
        }
    }

    /**
     * All three values are optional, and which of them are set decides the path preform takes.
     */
    class ExternalLinkAction(
        private val androidPackage: String? = null,
        private val linkIfPackageExist: String? = null,
        private val linkIfPackageDoesNotExist: String? = null
    ) : Action() {
        override fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
            // The installed-app route needs a package, its link and that package present on the
            // device. Any missing piece sends the action to the fallback link instead, for example
            // a package set with linkIfPackageExist null.
            if (androidPackage == null || linkIfPackageExist == null ||
                !IntentUtils.checkIfApplicationExists(activity, androidPackage)) {
                forceAlternative(activity)
            } else {
                IntentUtils.forceOpenWithApp(activity, androidPackage, linkIfPackageExist)
            }
        }

        /**
         * This is the last resort. Without a fallback link nothing opens and only a debug log is
         * written.
         */
        private fun forceAlternative(activity: Activity) {
            if (linkIfPackageDoesNotExist != null) {
                IntentUtils.openWithBrowser(activity, linkIfPackageDoesNotExist)
            } else {
                Timber.d("Unable to perform external link navigation")
            }
        }
    }
}
