/*
 * Registers the device with the Umeng push SDK and caches the token that its asynchronous callback
 * delivers. Until onSuccess runs, deviceToken returns null. A listener set after the token arrives
 * is never told of it, so setListener must come before init for onTokenReady to fire.
 */
package com.rensavan.core.push

import android.content.Context
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Umeng+ adapter. Umeng delivers its token through a [UPushRegisterCallback], which we bridge
 * into the shared [PushListener] here.
 */
@Singleton
class UmengPushAdapter @Inject constructor() : PushAdapter {

    private var listener: PushListener? = null
    private var token: String? = null

    override val provider: String = "umeng"

    override fun init(context: Context) {
        PushAgent.getInstance(context).register(
            object : UPushRegisterCallback {
                override fun onSuccess(deviceToken: String) {
                    token = deviceToken
                    // With no listener set yet, the token is only cached here and can still be
                    // read through deviceToken.
                    listener?.onTokenReady(provider, deviceToken)
                }

                override fun onFailure(code: String?, description: String?) {
                }
            },
        )
    }

    override fun deviceToken(): String? = token

    override fun setListener(listener: PushListener) {
        this.listener = listener
    }
}
