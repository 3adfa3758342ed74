package com.rensavan.core.push

import android.content.Context

/**
 * One underlying mobile-push provider behind the single [PushManager] façade. The providers
 * differ in how they surface device tokens and user-notification callbacks, so each concrete
 * adapter bridges its own SDK callbacks into the shared [PushListener].
 */
interface PushAdapter {

    /** Wire name of the provider, e.g. "jpush" or "umeng". */
    val provider: String

    /** Initialize the underlying SDK. */
    fun init(context: Context)

    /** Current device token, or null if the SDK has not yet registered one. */
    fun deviceToken(): String?

    /** Register the callback sink for token and click events. */
    fun setListener(listener: PushListener)
}
