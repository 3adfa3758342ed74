/*
 * Turns the callback-based number-auth helper into suspend functions that each return a Result.
 * Each method takes the application context from the activity in ActivityHolder and fails at once
 * with an OperatorAuthException when none is held. Otherwise it suspends until a listener callback
 * resumes it. Every resume is guarded by isActive, so only the first outcome counts and later
 * callbacks are dropped. loginAuth closes the authorization page on success, failure, switch or
 * coroutine cancellation, and clearCache closes it as well.
 */
package com.rensavan.feature.auth.operator

import android.content.Context
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.rensavan.core.common.util.SbLog
import com.rensavan.feature.auth.login.AliyunAuthUi
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 阿里云号码认证 SDK 包装器。封装 checkEnvAvailable / accelerateLoginPage(preLogin) /
 * getLoginToken(loginAuth)，基于全局单例 [PhoneNumberAuthHelper]。
 */
class AliyunOperatorAuth(
    private val activityHolder: ActivityHolder,
    private val log: SbLog,
) : OperatorAuth {

    companion object {
        private const val TAG = "AliyunOperatorAuth"
        /**
         * Both timeouts are in milliseconds and are passed to the helper calls; no coroutine
         * timeout is applied here.
         */
        private const val PRELOGIN_TIMEOUT_MS = 5_000
        private const val LOGIN_TIMEOUT_MS = 5_000
    }

    /**
     * Resumes with success on onTokenSuccess, or with stage "unavailable" and the raw JSON as
     * content on onTokenFailed; if neither fires, the call stays suspended until the caller
     * cancels.
     */
    override suspend fun checkAvailable(): Result<Unit> {
        val ctx = activityHolder.current()?.applicationContext
            ?: return Result.failure(OperatorAuthException(stage = "unavailable", message = "no activity"))
        return suspendCancellableCoroutine { cont ->
            PhoneNumberAuthHelper.getInstance(ctx, object : TokenResultListener {
                override fun onTokenSuccess(json: String?) {
                    if (cont.isActive) cont.resume(Result.success(Unit))
                }
                override fun onTokenFailed(json: String?) {
                    log.w(TAG, "checkEnvAvailable failed: $json")
                    if (cont.isActive) cont.resume(
                        Result.failure(OperatorAuthException(stage = "unavailable", content = json))
                    )
                }
            }).checkEnvAvailable(1)
        }
    }

    override suspend fun preLogin(): Result<Unit> {
        val ctx = activityHolder.current()?.applicationContext
            ?: return Result.failure(OperatorAuthException(stage = "preLoginFailed", message = "no activity"))
        return suspendCancellableCoroutine { cont ->
            PhoneNumberAuthHelper.getInstance(ctx, null).accelerateLoginPage(
                PRELOGIN_TIMEOUT_MS,
                object : PreLoginResultListener {
                    override fun onTokenSuccess(msg: String?) {
                        if (cont.isActive) cont.resume(Result.success(Unit))
                    }
                    // The vendor is only logged; the exception keeps msg as its content.
                    override fun onTokenFailed(vendor: String?, msg: String?) {
                        log.w(TAG, "accelerateLoginPage failed vendor=$vendor msg=$msg")
                        if (cont.isActive) cont.resume(
                            Result.failure(OperatorAuthException(
                                stage = "preLoginFailed",
                                content = msg,
                            ))
                        )
                    }
                },
            )
        }
    }

    /**
     * Needs the activity itself, not only its context, because both AliyunAuthUi.build and
     * getLoginToken take it.
     */
    override suspend fun loginAuth(): Result<String> {
        val activity = activityHolder.current()
            ?: return Result.failure(OperatorAuthException(stage = "authFailed", message = "no activity"))
        val appCtx = activity.applicationContext
        return suspendCancellableCoroutine { cont ->
            val helper = PhoneNumberAuthHelper.getInstance(appCtx, object : TokenResultListener {
                override fun onTokenSuccess(json: String?) {
                    // If the JSON does not parse, ret is null, the when matches nothing, and this
                    // callback is ignored.
                    val ret = runCatching { TokenRet.fromJson(json) }.getOrNull()
                    // Only code 600000 ends the call here; 600001 and every other code leave the
                    // continuation pending for a later callback.
                    when (ret?.code) {
                        "600000" -> {
                            val token = ret.token
                            PhoneNumberAuthHelper.getInstance(appCtx, null).quitLoginPage()
                            if (cont.isActive) {
                                // Example: code 600000 with a blank token resumes with an
                                // authFailed failure whose content is "null token".
                                if (!token.isNullOrBlank()) cont.resume(Result.success(token))
                                else cont.resume(Result.failure(OperatorAuthException(
                                    stage = "authFailed",
                                    content = "null token",
                                )))
                            }
                        }
                        "600001" -> { /* 忽略，等待最终结果 */ }
                    }
                }
                override fun onTokenFailed(json: String?) {
                    val ret = runCatching { TokenRet.fromJson(json) }.getOrNull()
                    log.w(TAG, "getLoginToken failed: $json")
                    PhoneNumberAuthHelper.getInstance(appCtx, null).quitLoginPage()
                    if (cont.isActive) {
                        // Code 700000 maps to stage cancelled; any other code, or null when
                        // parsing failed, maps to authFailed with that code as content.
                        cont.resume(Result.failure(
                            if (ret?.code == "700000") OperatorAuthException(stage = "cancelled", content = ret.code)
                            else OperatorAuthException(stage = "authFailed", content = ret?.code)
                        ))
                    }
                }
            })
            // The UI config is applied before the token request starts; its switch callback ends
            // the call as cancelled with content "switch".
            helper.setAuthUIConfig(AliyunAuthUi.build(activity, helper) {
                // 切换登录方式：关闭授权页并以 cancelled 结束
                finishCancelled(appCtx, cont, "switch")
            })
            helper.getLoginToken(activity, LOGIN_TIMEOUT_MS)
            // On coroutine cancellation this closes the page; runCatching keeps an exception from
            // the helper out of the cancellation handler.
            cont.invokeOnCancellation {
                runCatching {
                    PhoneNumberAuthHelper.getInstance(appCtx, null).quitLoginPage()
                }
            }
        }
    }

    /**
     * Closes the page first and resumes only while still active, so a switch that arrives after a
     * result only closes the page.
     */
    private fun finishCancelled(
        appCtx: Context,
        cont: CancellableContinuation<Result<String>>,
        reason: String,
    ) {
        PhoneNumberAuthHelper.getInstance(appCtx, null).quitLoginPage()
        if (cont.isActive) {
            cont.resume(Result.failure(OperatorAuthException(stage = "cancelled", content = reason)))
        }
    }

    /**
     * Does nothing when no activity is held; exceptions from closing the page are swallowed.
     */
    override fun clearCache() {
        val ctx = activityHolder.current()?.applicationContext ?: return
        runCatching {
            PhoneNumberAuthHelper.getInstance(ctx, null).quitLoginPage()
        }
    }

}
