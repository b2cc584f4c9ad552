package com.cyvotia.inapp

import com.cyvotia.inapp.appNavigation.AppNavigationHandler

/**
 * Drops the messages the app cannot carry out: those with an app-navigation action whose command
 * the app's navigation handler does not support (all of them when the app registered none).
 */
class InAppUnsupportedMessagesFilter {
    fun filter(appNavigationHandler: AppNavigationHandler?, messages: List<InAppMessage>): List<InAppMessage> {
        val supported = appNavigationHandler?.supportedAppNavigationCommands ?: emptyList()
        return messages.filter { message ->
            actions(message.model).all { it !is Action.AppNavigation || supported.contains(it.appNavigationCommand) }
        }
    }

    private fun actions(model: IamPresentationModel): List<ActionPerformer> = when (model) {
        is SimpleIamPresentationModel -> model.ctas.map { it.action }
        is HtmlIamPresentationModel -> model.htmlCtas.orEmpty().map { it.action }
        else -> emptyList()
    }
}
