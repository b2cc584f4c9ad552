package com.cyvotia.inapp

import android.app.Activity
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.renderers.BaseIamRenderer
import com.cyvotia.inapp.renderers.HtmlIamRenderer
import com.cyvotia.inapp.renderers.SimpleIamRenderer

/**
 * Picks the renderer for the message's model and reports its button clicks and dismissals. The
 * renderer's dismiss listener also fires with no type after every dismiss; only typed dismissals
 * (close button, back, touch outside) are reported.
 */
class IamRenderingManagerImpl(private val appNavigationHandler: AppNavigationHandler?) : IamRenderingManager {
    override fun render(
        inAppMessage: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean {
        val renderer: BaseIamRenderer<*> = when (val model = inAppMessage.model) {
            is SimpleIamPresentationModel -> SimpleIamRenderer(model)
            is HtmlIamPresentationModel -> HtmlIamRenderer(model)
            else -> return false
        }
        renderer.onCtaInteracted = { ctaName, properties ->
            reporter.reportMessageCtaClicked(ctaName, properties.filterValues { it != null }.mapValues { it.value!! })
        }
        renderer.onDismissed = { type -> type?.let { reporter.reportInAppDismissed(it) } }
        return renderer.render(activity, appEventsNotifier, appNavigationHandler)
    }
}
