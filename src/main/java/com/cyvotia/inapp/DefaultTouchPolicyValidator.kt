package com.cyvotia.inapp

/**
 * One message per configuration: after a message has been shown, no other may interrupt the user
 * until the next configuration (each session start and each return to the foreground) brings a new
 * validator.
 */
class DefaultTouchPolicyValidator : TouchPolicyValidator {
    @Volatile
    private var interacted = false

    override fun canInteractWithUser(): Boolean {
        return !interacted
    }

    override fun setInteracted() {
        interacted = true
    }
}
