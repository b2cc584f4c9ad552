package com.cyvotia.inapp

/**
 * One message from the SDK's server: what triggers it, what it shows, and whether it skips the
 * touch policy. The inbox keeps its status.
 */
class InAppMessage(
    val id: String,
    val trigger: IamTrigger,
    val model: IamPresentationModel,
    val ignoreTouchpointPolicy: Boolean
) {
    @Volatile
    var status: Status = trigger.getInitialState() ?: Status.WaitingForTrigger

    /**
     * WaitingForTrigger until its trigger matches; Triggered until it is shown; Evicted once shown.
     */
    enum class Status {
        WaitingForTrigger, Triggered, Evicted
    }

    override fun toString(): String {
        return "InAppMessage(id=$id, trigger=$trigger, status=$status)"
    }
}
