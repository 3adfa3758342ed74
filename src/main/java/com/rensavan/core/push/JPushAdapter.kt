package com.rensavan.core.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import javax.inject.Inject
import javax.inject.Singleton

/** JPush adapter: initializes the SDK and reads the registration id. */
@Singleton
class JPushAdapter @Inject constructor() : PushAdapter {

    private var listener: PushListener? = null

    /**
     * PushManager labels tokens with the literal "jpush", so keep both strings equal.
     */
    override val provider: String = "jpush"

    override fun init(context: Context) {
        JPushInterface.setDebugMode(false) // SDK debug logging off
        JPushInterface.init(context)
    }

    override fun deviceToken(): String? = JPushInterface.getRegistrationID(null)

    override fun setListener(listener: PushListener) {
        this.listener = listener
    }
}
