/*
 * Holds the event name a trigger listens for; subclasses add conditions.
 */
package com.cyvotia.inapp

open class AnalyticEventTrigger(val name: String)
