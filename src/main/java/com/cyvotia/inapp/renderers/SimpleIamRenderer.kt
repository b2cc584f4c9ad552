/*
 * Builds a native in-app dialog from a model with a title, an optional body and image, optional
 * colours and one to three CTA buttons. The CTA count picks the layout resource, and the same
 * count decides which button views are looked up, so buttonsList holds one non-null entry per CTA
 * in order. Each button is styled from its CTA and sends clicks to onCtaClick, which may dismiss,
 * then reports and runs the action. The dismissal paths and the show listener feed onDismissed and
 * onRendered, and show runs on the activity's UI thread.
 */
package com.cyvotia.inapp.renderers

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cyvotia.core.R
import com.cyvotia.inapp.ButtonIamCta
import com.cyvotia.inapp.SimpleIamPresentationModel
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.components.CopilotDialog
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent
import com.cyvotia.inapp.utils.InappLog
import com.squareup.picasso.Picasso

class SimpleIamRenderer(iamModel: SimpleIamPresentationModel) :
    BaseIamRenderer<SimpleIamPresentationModel>(iamModel) {

    companion object {
        /**
         * Title sizes are set through the TextView textSize property, which takes scaled-pixel
         * units; the larger size is used when the title stands alone.
         */
        const val TITLE_TEXT_SIZE_WHEN_HAS_BODY = 24F
        const val TITLE_TEXT_SIZE_WHEN_NO_BODY = 30F
    }

    override fun specificRender(activity: Activity, appNavigationHandler: AppNavigationHandler?) {

        val dialog = CopilotDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(getLayoutResource(iamModel))

        val background = dialog.findViewById<View>(R.id.in_app_simple_background)
        val title = dialog.findViewById<View>(R.id.inapp_simple_title) as TextView
        val body = dialog.findViewById<View>(R.id.inapp_simple_body) as TextView
        val image = dialog.findViewById<View>(R.id.in_app_simple_image) as ImageView
        val close = dialog.findViewById<View>(R.id.in_app_message_close)

        close.setOnClickListener {
            dialog.dismiss()
            onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.XButtonClicked)
        }

        // Buttons 2 and 3 are looked up only when there are at least that many CTAs. For 2 CTAs,
        // buttonsList is [button1, button2, null], and the safe call in the CTA loop skips the
        // null slot.
        val button3 = iamModel.ctas.let {
            if (it.size >= 3) dialog.findViewById<View>(R.id.in_app_simple_button3) as Button else null
        }

        val button2 = iamModel.ctas.let {
            if (it.size >= 2) dialog.findViewById<View>(R.id.in_app_simple_button2) as Button else null
        }

        val button1 = dialog.findViewById<View>(R.id.in_app_simple_button1) as Button

        val buttonsList = listOf(button1, button2, button3)

        var index = 0

        iamModel.backgroundColor?.apply {
            background.setBackgroundColor(Color.parseColor(this))
        }

        iamModel.textColor?.apply {
            title.setTextColor(Color.parseColor(this))
            body.setTextColor(Color.parseColor(this))
        }

        // CTA i is bound to buttonsList[i], so the order of CTAs in the model fixes which button
        // shows each one. Colours are parsed with Color.parseColor, which takes strings such as
        // "#RRGGBB".
        iamModel.ctas.forEach { cta ->
            buttonsList[index++]?.apply {
                this.background.setTint(Color.parseColor(cta.displayButton.backgroundColor))
                setTextColor(Color.parseColor(cta.displayButton.textColor))
                visibility = View.VISIBLE
                text = cta.displayButton.text
                setOnClickListener {
                    this@SimpleIamRenderer.onCtaClick(
                        cta,
                        iamModel.report,
                        activity,
                        dialog,
                        appNavigationHandler
                    )
                }
            }
        }

        title.text = iamModel.titleText

        if (iamModel.bodyText != null) {
            title.textSize = TITLE_TEXT_SIZE_WHEN_HAS_BODY
            body.text = iamModel.bodyText
        } else {
            // With no body, the title may wrap onto several lines, and GONE, unlike INVISIBLE,
            // frees the body's space in the layout.
            title.setSingleLine(false)
            title.textSize = TITLE_TEXT_SIZE_WHEN_NO_BODY
            body.visibility = View.GONE
        }

        if (iamModel.imageUrl != null) {
            // Picasso fetches the image asynchronously, so the view may become visible before the
            // bitmap arrives.
            Picasso.get().load(iamModel.imageUrl).into(image)
            image.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
        }

        try {
            dialog.setOnBackPressedAction {
                onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.BackButton)
            }

            dialog.setOnTouchOutsideAction {
                onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.TouchOutside)
            }

            dialog.setOnShowListener {
                onRendered?.invoke(Unit)
            }
            dialog.setOnDismissListener {
                onDismissed?.invoke(null)
            }
            dialog.setCancelable(true)
            // runOnUiThread runs show at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(object: Runnable{
                override fun run() {
                    dialog.show()
                }
            })

        } catch (e: Exception) {
            InappLog.log("Unable to render html rendering with exception ${e.message}")
        }
    }

    private fun getLayoutResource(iamModel: SimpleIamPresentationModel): Int {
        // Maps the CTA count to one of the three layouts; any other count yields 0.
        return when (iamModel.ctas.size) {
            1 -> R.layout.inapp_simple_message_with_1_button
            2 -> R.layout.inapp_simple_message_with_2_buttons
            3 -> R.layout.inapp_simple_message_with_3_buttons
            else -> 0
        }
    }

    fun onCtaClick(
        iamCta: ButtonIamCta,
        reportGeneralProperties: Map<String, String> = mapOf(),
        activity: Activity,
        dialogInterface: DialogInterface,
        appNavigationHandler: AppNavigationHandler?
    ) {
        // Unlike the HTML renderer, dismissal comes before the report and the action, and the
        // action is not wrapped in a try block.
        if (iamCta.shouldDismissOnPress) {
            dialogInterface.dismiss()
        }

        onCtaInteracted?.invoke(iamCta.ctaNameForReport, reportGeneralProperties)
        iamCta.action.preform(activity, appNavigationHandler)
    }
}
