/*
 * Shows an in-app message whose body is an HTML string, inside a dialog with no title that holds a
 * web view and a close button. Links in that page that use the custom scheme are matched to the
 * model's CTAs by authority. A match runs that CTA's report, its action and an optional dismissal,
 * while other links load in the same web view. The close, back and outside-touch paths report a
 * dismissal type through onDismissed, and the show and dismiss listeners report rendering and a
 * null-typed dismissal.
 */
package com.cyvotia.inapp.renderers

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import com.cyvotia.core.R
import com.cyvotia.inapp.HtmlIamCta
import com.cyvotia.inapp.HtmlIamPresentationModel
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.components.CopilotDialog
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent
import com.cyvotia.inapp.utils.InappLog

class HtmlIamRenderer(iamModel: HtmlIamPresentationModel) :
    BaseIamRenderer<HtmlIamPresentationModel>(iamModel) {
    companion object {
        const val URL_SCHEME_PREFIX = "cplt"
    }

    override fun specificRender(activity: Activity, appNavigationHandler: AppNavigationHandler?) {

        val dialog = CopilotDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inapp_html_message)

        val content = dialog.findViewById<View>(R.id.inapp_html_content) as WebView
        val close = dialog.findViewById<ImageButton>(R.id.in_app_message_close)

        content.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var wasProcessed = false

                val uri = Uri.parse(url)
                val authority = uri.authority
                val scheme = uri.scheme

                // Links with the CTA scheme trigger the CTA whose redirect id matches the authority
                if (scheme.equals(URL_SCHEME_PREFIX, ignoreCase = true)) {
                    iamModel.htmlCtas?.firstOrNull {
                        it.redirectId.equals(authority, ignoreCase = true)
                    }?.apply {
                        wasProcessed = true
                        onCtaClick(this, iamModel.report, activity, dialog, appNavigationHandler)
                    }
                } else if (url != null) {
                    view?.loadUrl(url)
                }
                return wasProcessed
            }
        }

        close.setOnClickListener {
            dialog.dismiss()
            onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.XButtonClicked)
        }

        dialog.setOnBackPressedAction {
            onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.BackButton)
        }

        dialog.setOnTouchOutsideAction {
            onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.TouchOutside)
        }
        // The html content is passed to the web view base64-encoded
        content.loadData(
            Base64.encodeToString(iamModel.htmlContent.toByteArray(), Base64.NO_PADDING),
            "text/html; charset=utf-8",
            "base64"
        )

        try {
            dialog.setOnShowListener {
                onRendered?.invoke(Unit)
            }
            dialog.setOnDismissListener {
                onDismissed?.invoke(null)
            }
            // Cancellation is turned on only after the show and dismiss listeners are attached,
            // just before the dialog is shown.
            dialog.setCancelable(true)
            dialog.show()
        } catch (e: Exception) {
            InappLog.log("Unable to render html rendering with exception ${e.message}")
        }
    }

    private fun onCtaClick(
        iamCta: HtmlIamCta,
        reportGeneralProperties: Map<String, String> = mapOf(),
        activity: Activity?,
        dialogInterface: DialogInterface,
        appNavigationHandler: AppNavigationHandler?
    ) {
        // The report and the action run only when the activity is non-null, and an exception from
        // the action is logged rather than passed on. Dismissal follows afterwards whether or not
        // the activity was present.
        activity?.apply {
            onCtaInteracted?.invoke(iamCta.ctaNameForReport, reportGeneralProperties)
            try {
                iamCta.action.preform(this, appNavigationHandler)
            } catch (e: Exception) {
                InappLog.log("Performing in app action throw an exception ${e.message}")
            }
        }

        if (iamCta.shouldDismissOnPress) {
            dialogInterface.dismiss()
        }
    }
}
