/*
 * Where an event came from; App is its only value.
 */
package com.cyvotia.analytics;

public enum EventOrigin {
    App
}
