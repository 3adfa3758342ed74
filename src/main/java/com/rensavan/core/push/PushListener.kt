package com.rensavan.core.push

/**
 * Callback sink for a provider's device-token and notification-click events.
 */
interface PushListener {
    /** A provider issued or refreshed its device token. */
    fun onTokenReady(provider: String, token: String)

    /** The user tapped a notification delivered by [provider]. [payload] is the parsed data map. */
    fun onNotificationClick(provider: String, payload: Map<String, String>)
}
