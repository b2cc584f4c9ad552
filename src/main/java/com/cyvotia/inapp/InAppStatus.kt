/*
 * Two states, Enabled and Disabled, telling whether in-app messages are on.
 */
package com.cyvotia.inapp

enum class InAppStatus {
    Enabled, Disabled
}
