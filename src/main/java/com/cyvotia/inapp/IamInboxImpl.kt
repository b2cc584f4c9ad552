package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent
import com.cyvotia.inapp.utils.InappLog

/**
 * Matches each event against the messages' triggers. A message whose trigger fires is handed to
 * onTriggered and stays Triggered until it is evicted (shown), so one that could not be shown is
 * handed on again when the app is next ready. A shown message never comes back, even when the
 * server sends it again.
 */
class IamInboxImpl(
    private val serverHandler: IamServerHandler,
    private val onTriggered: (InAppMessage) -> Unit
) : IamInbox {
    private var messages: List<InAppMessage> = emptyList()
    private val evictedIds = mutableSetOf<String>()

    override fun clear() {
        synchronized(this) {
            messages = emptyList()
        }
    }

    override fun onReadyToTrigger() {
        val triggered = synchronized(this) {
            messages.firstOrNull { it.status == InAppMessage.Status.Triggered }
        }
        triggered?.let(onTriggered)
    }

    override fun populateMessages(messages: List<InAppMessage>) {
        synchronized(this) {
            val previous = this.messages.associateBy { it.id }
            this.messages = messages.filterNot { evictedIds.contains(it.id) }
            this.messages.forEach { message ->
                previous[message.id]?.let { message.status = it.status }
            }
        }
    }

    override fun markMessageAsEvicted(inAppMessage: InAppMessage) {
        synchronized(this) {
            inAppMessage.status = InAppMessage.Status.Evicted
            evictedIds.add(inAppMessage.id)
        }
        serverHandler.reportMessageEvicted(inAppMessage.id)
    }

    override fun onAnalyticsEvent(event: AbstractAnalyticsEvent) {
        val matched = synchronized(this) {
            messages.firstOrNull {
                it.status != InAppMessage.Status.Evicted && it.trigger.onAnalyticsEvent(event)
            }?.also { it.status = InAppMessage.Status.Triggered }
        }
        if (matched == null) {
            InappLog.log("No message is triggered by ${event.eventName}")
        } else {
            onTriggered(matched)
        }
    }
}
