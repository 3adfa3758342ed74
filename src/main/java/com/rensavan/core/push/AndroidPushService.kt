/*
 * Implements PushService by forwarding initialization, device-token listing and deep-link
 * resolution unchanged to the injected PushManager.
 */
package com.rensavan.core.push

class AndroidPushService(
    private val delegate: PushManager,
) : PushService {

    override fun init() {
        delegate.init()
    }

    override fun deviceTokens(): List<Pair<String, String>> = delegate.deviceTokens()

    override fun resolveDeepLink(payload: Map<String, String>): String =
        delegate.resolveDeepLink(payload)
}
