package com.cyvotia.inapp

/**
 * A button of a simple message: how it looks, the name it is reported under, and its action.
 */
class ButtonIamCta(
    val displayButton: DisplayButton,
    val ctaNameForReport: String?,
    val action: ActionPerformer,
    val shouldDismissOnPress: Boolean
) {
    /**
     * Colours are Color.parseColor strings such as "#FF0000".
     */
    class DisplayButton(val text: String, val textColor: String, val backgroundColor: String)
}
