package com.cyvotia.inapp

/**
 * While in-app messages are inactive no message may interact with the user.
 */
class InactiveTouchPolicyValidator : TouchPolicyValidator {
    override fun canInteractWithUser(): Boolean {
        return false
    }

    override fun setInteracted() {
        //no-op
    }
}
