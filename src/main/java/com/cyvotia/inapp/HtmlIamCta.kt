package com.cyvotia.inapp

/**
 * A call to action of an HTML message: the HTML's cplt://<redirectId> link runs it.
 */
class HtmlIamCta(
    val redirectId: String,
    val ctaNameForReport: String?,
    val action: ActionPerformer,
    val shouldDismissOnPress: Boolean
)
