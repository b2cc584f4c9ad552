/*
 * from sends each message response through message, which builds the trigger, then the
 * presentation with its calls to action and their actions; a null from any step drops that message
 * through mapNotNull while the others are kept.
 */
package com.cyvotia.inapp.network.mappers

import com.cyvotia.inapp.Action
import com.cyvotia.inapp.AnalyticEventTrigger
import com.cyvotia.inapp.AnalyticEventTriggerWithProperties
import com.cyvotia.inapp.ButtonIamCta
import com.cyvotia.inapp.ExtendedOneOfIamTrigger
import com.cyvotia.inapp.HtmlIamCta
import com.cyvotia.inapp.HtmlIamPresentationModel
import com.cyvotia.inapp.IamPresentationModel
import com.cyvotia.inapp.IamTrigger
import com.cyvotia.inapp.InAppMessage
import com.cyvotia.inapp.NoEventIamTrigger
import com.cyvotia.inapp.OneOfIamTrigger
import com.cyvotia.inapp.SimpleIamPresentationModel
import com.cyvotia.inapp.network.responses.ActionResponse
import com.cyvotia.inapp.network.responses.CtaResponse
import com.cyvotia.inapp.network.responses.InAppMessageResponse
import com.cyvotia.inapp.network.responses.InAppMessageTriggerResponse
import com.cyvotia.inapp.network.responses.InAppMessagesResponse
import com.cyvotia.inapp.network.responses.PresentationResponse

/**
 * Maps the server's messages to InAppMessage. A message with a missing or unknown part (trigger,
 * presentation, call to action or action) is left out.
 */
object InAppMessagesMapper {
    fun from(from: InAppMessagesResponse?): List<InAppMessage> {
        // A null response or null list gives an empty list, and null entries are skipped.
        return from?.messages.orEmpty().mapNotNull { message(it) }
    }

    private fun message(from: InAppMessageResponse?): InAppMessage? {
        if (from == null) return null
        val id = from.id ?: return null
        val trigger = trigger(from.trigger) ?: return null
        // A missing report becomes an empty map, so the model always gets one.
        val model = presentation(from.presentation, from.report.orEmpty()) ?: return null
        // The asset file is set on the model after it is built and may stay null.
        model.assetFile = from.assetFile
        // A missing ignoreTouchpointPolicy means the touch policy applies.
        return InAppMessage(id, trigger, model, from.ignoreTouchpointPolicy ?: false)
    }

    /**
     * One-of triggers skip events without a name, so the trigger may end up with fewer events than
     * the response, even none.
     */
    private fun trigger(from: InAppMessageTriggerResponse?): IamTrigger? = when (from) {
        is InAppMessageTriggerResponse.OneOfEventTriggerResponse ->
            OneOfIamTrigger(from.events.orEmpty().mapNotNull { event -> event.name?.let { AnalyticEventTrigger(it) } })
        is InAppMessageTriggerResponse.ExtendedOneOfEventTriggerResponse -> {
            val events = from.events.orEmpty()
            val triggers = events.mapNotNull { AnalyticEventTriggerWithProperties.ModelMapper.from(it) }
            // Extended triggers are all or nothing: with three events of which two map, the whole
            // trigger, and so the message, is dropped.
            if (triggers.size == events.size) ExtendedOneOfIamTrigger(triggers) else null
        }
        is InAppMessageTriggerResponse.NoEventTriggerResponse -> NoEventIamTrigger()
        null -> null
    }

    private fun presentation(from: PresentationResponse?, report: Map<String, String>): IamPresentationModel? {
        if (from == null) return null
        val ctas = from.ctas.orEmpty()
        // _type must be exactly "Simple" or "Html"; any other value, or none, drops the message.
        return when (from._type) {
            "Simple" -> {
                val buttons = ctas.mapNotNull { button(it) }
                // A simple message needs a title, every cta mapped, and one to three buttons; four
                // valid ctas, or none, drop it.
                if (from.title == null || buttons.size != ctas.size || buttons.size !in 1..3) return null
                SimpleIamPresentationModel(from.title, from.body, from.imageUrl, buttons, from.textColor, from.backgroundColor, report)
            }
            "Html" -> {
                val links = ctas.mapNotNull { link(it) }
                // An HTML message needs its html and every cta mapped but may have no links; the
                // model's own validateModel has the last word.
                if (from.html == null || links.size != ctas.size) return null
                HtmlIamPresentationModel(from.html, links, report).takeIf { it.validateModel() }
            }
            else -> null
        }
    }

    private fun button(from: CtaResponse?): ButtonIamCta? {
        // A button needs text and both colours before its action is looked at.
        if (from?.text == null || from.textColor == null || from.backgroundColor == null) return null
        val action = action(from.action) ?: return null
        // A missing shouldDismiss means the button closes the message.
        return ButtonIamCta(
            ButtonIamCta.DisplayButton(from.text, from.textColor, from.backgroundColor),
            from.ctaName, action, from.shouldDismiss ?: true
        )
    }

    private fun link(from: CtaResponse?): HtmlIamCta? {
        // A link is matched by its redirectId, so without one the cta, and with it the message, is
        // dropped.
        val redirectId = from?.redirectId ?: return null
        val action = action(from.action) ?: return null
        return HtmlIamCta(redirectId, from.ctaName, action, from.shouldDismiss ?: true)
    }

    /**
     * Only WebNavigation and AppNavigation need a field (url, command); the other types accept
     * null fields, and an unknown or missing _type drops the cta.
     */
    private fun action(from: ActionResponse?): Action? = if (from == null) null else when (from._type) {
        "None" -> Action.None
        "AppStoreRate" -> Action.AppStoreRate
        "WebNavigation" -> from.url?.let { Action.WebNavigationData(it) }
        "SendEmail" -> Action.SendEmail(from.mailTo, from.subject, from.body)
        "Share" -> Action.Share(from.text)
        "Call" -> Action.Call(from.phoneNumber)
        "AppNavigation" -> from.command?.let { Action.AppNavigation(it) }
        "ExternalLink" -> Action.ExternalLinkAction(from.androidPackage, from.linkIfPackageExist, from.linkIfPackageDoesNotExist)
        else -> null
    }
}
