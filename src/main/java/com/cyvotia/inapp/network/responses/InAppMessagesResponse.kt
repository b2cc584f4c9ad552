package com.cyvotia.inapp.network.responses

/**
 * The in-app messages: {"messages": [ ... ]}.
 */
data class InAppMessagesResponse(val messages: List<InAppMessageResponse?>? = null)

/**
 * One message: its id, trigger (by "_type"), presentation, the properties reported with it, and
 * whether it skips the touch policy.
 */
data class InAppMessageResponse(
    val id: String? = null,
    val trigger: InAppMessageTriggerResponse? = null,
    val presentation: PresentationResponse? = null,
    val report: Map<String, String>? = null,
    val ignoreTouchpointPolicy: Boolean? = null,
    val assetFile: String? = null,
)

/**
 * "_type" "Simple" (title, body, imageUrl, textColor, backgroundColor, 1 to 3 ctas) or "Html"
 * (html, ctas with redirectId).
 */
data class PresentationResponse(
    val _type: String? = null,
    val title: String? = null,
    val body: String? = null,
    val imageUrl: String? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val html: String? = null,
    val ctas: List<CtaResponse?>? = null,
)

/**
 * A button (text and colours) or an HTML link (redirectId), with the name it is reported under.
 */
data class CtaResponse(
    val text: String? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val redirectId: String? = null,
    val ctaName: String? = null,
    val shouldDismiss: Boolean? = null,
    val action: ActionResponse? = null,
)

/**
 * "_type" None, AppStoreRate, WebNavigation (url), SendEmail (mailTo, subject, body), Share
 * (text), Call (phoneNumber), AppNavigation (command) or ExternalLink (androidPackage,
 * linkIfPackageExist, linkIfPackageDoesNotExist).
 */
data class ActionResponse(
    val _type: String? = null,
    val url: String? = null,
    val mailTo: String? = null,
    val subject: String? = null,
    val body: String? = null,
    val text: String? = null,
    val phoneNumber: String? = null,
    val command: String? = null,
    val androidPackage: String? = null,
    val linkIfPackageExist: String? = null,
    val linkIfPackageDoesNotExist: String? = null,
)
