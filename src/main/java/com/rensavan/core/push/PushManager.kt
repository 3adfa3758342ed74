package com.rensavan.core.push

import android.content.Context
import com.rensavan.core.common.util.SbLog
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Initializes both the JPush and Umeng SDKs and coordinates device-token reporting and
 * notification deep-link routing.
 */
@Singleton
class PushManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val jpush: JPushAdapter,
    private val umeng: UmengPushAdapter,
    private val deepLinkResolver: DeepLinkResolver,
    private val log: SbLog,
) {

    /** Initialize both push SDKs. */
    fun init() {
        // Startup order has no effect on results; neither adapter reads the other's state.
        jpush.init(context)
        // Umeng registers asynchronously, so deviceTokens() can omit its token until the register
        // callback has fired.
        umeng.init(context)
    }

    /**
     * All currently known (provider, deviceToken) pairs. JPush is included once it has a
     * registration id; Umeng is included only after its async register callback has delivered
     * a token (may be null early in the session).
     */
    fun deviceTokens(): List<Pair<String, String>> =
        listOfNotNull(
            jpush.deviceToken()?.let { "jpush" to it },
            umeng.deviceToken()?.let { "umeng" to it },
        )

    /** Resolve a parsed payload to a deep-link URI (delegates to [DeepLinkResolver]). */
    fun resolveDeepLink(payload: Map<String, String>): String = deepLinkResolver.resolve(payload)
}
