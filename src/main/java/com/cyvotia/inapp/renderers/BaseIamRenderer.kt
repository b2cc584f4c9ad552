/*
 * Acts as the shared gate for in-app message renderers. render checks that an activity exists, the
 * app is in the foreground, the activity is neither finishing nor destroyed, the keyboard is
 * hidden and the activity has window focus. Only then does it hand drawing to the subclass's
 * specificRender on the UI thread. The rendered, dismissed, CTA and blocked callbacks are public
 * mutable fields that callers set.
 */
package com.cyvotia.inapp.renderers

import android.app.Activity
import com.cyvotia.inapp.AppEventsNotifier
import com.cyvotia.inapp.IamPresentationModel
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent
import com.cyvotia.inapp.utils.InappLog
import com.cyvotia.inapp.utils.isKeyboardOpen

abstract class BaseIamRenderer<T : IamPresentationModel>(
    protected var iamModel: T,
    var onRendered: ((Unit) -> Unit)? = null,
    var onDismissed: ((type: InAppDismissedAnalyticsEvent.DismissedType?) -> Unit)? = null,
    var onCtaInteracted: ((ctaName: String?, properties: Map<String, String?>) -> Unit)? = null,
    var onBlockedFromRendering: ((Unit) -> Unit)? = null,
) {
    /**
     * Returns true once the checks pass and rendering is posted to the UI thread, not when drawing
     * finishes; false means nothing was posted.
     */
    fun render(
        activity: Activity?,
        appEventsNotifier: AppEventsNotifier,
        appNavigationHandler: AppNavigationHandler?,
    ) = if (verifyConditions(activity, appEventsNotifier)) {
        InappLog.log("Will render by specific renderer")
        activity?.runOnUiThread {
            specificRender(activity, appNavigationHandler)
        }
        true
    } else {
        InappLog.log("Conditions are not met can't render message")
        false
    }

    private fun verifyConditions(
        activity: Activity?,
        appEventsNotifier: AppEventsNotifier,
    ): Boolean =
        activity?.let {
            // The checks short-circuit in this order, so only the first failing check logs its
            // message.
            isApplicationInForeground(appEventsNotifier) &&
                isActivityAvailable(activity) &&
                isKeyboardHidden(activity) &&
                isNotPresentingOtherDialog(activity)
        } ?: run {
            // Only a null activity reports through onBlockedFromRendering; when an activity is
            // present and a check fails, this returns false without invoking it.
            onBlockedFromRendering?.invoke(Unit)
            false
        }

    private fun isKeyboardHidden(activity: Activity): Boolean {
        val hidden = !activity.isKeyboardOpen()
        if (!hidden) {
            InappLog.log("Unable to display in app - the keyboard is shown")
        }
        return hidden
    }

    private fun isNotPresentingOtherDialog(activity: Activity): Boolean {
        // Lost window focus is taken to mean another dialog is on top, but any other cause of lost
        // focus also blocks rendering.
        val shown = activity.hasWindowFocus()
        if (!shown) {
            InappLog.log("Unable to display in app - presenting other dialog")
        }
        return shown
    }

    private fun isApplicationInForeground(appEventsNotifier: AppEventsNotifier): Boolean {
        val foreground = appEventsNotifier.isAppInForeground
        if (!foreground) {
            InappLog.log("Application is not in foreground")
        }
        return foreground
    }

    private fun isActivityAvailable(activity: Activity): Boolean {
        val available = !activity.isFinishing && !activity.isDestroyed
        if (!available) {
            InappLog.log("Unable to display in app - activity is not available")
        }
        return available
    }

    protected abstract fun specificRender(
        activity: Activity,
        appNavigationHandler: AppNavigationHandler?,
    )
}
