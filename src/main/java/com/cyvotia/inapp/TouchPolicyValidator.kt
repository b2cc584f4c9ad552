package com.cyvotia.inapp

/**
 * Limits how often messages interrupt the user.
 */
interface TouchPolicyValidator {
    fun canInteractWithUser(): Boolean

    fun setInteracted()
}
