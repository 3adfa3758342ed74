/*
 * Registers the app with Alibaba Cloud mobile push and exposes the resulting device id. init
 * checks credentials, claims a one-shot flag, initializes the SDK, registers with a callback that
 * fills deviceId, then attempts each vendor channel. An exception during SDK setup resets the flag
 * so init can run again. deviceTokens reads the current id snapshot, and resolveDeepLink hands
 * payloads to PushDeepLink.
 */
package com.rensavan.core.push

import android.app.Application
import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.rensavan.core.common.util.SbLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 阿里云移动推送 [PushService] 实现。
 *
 * - 使用 `CloudPushService` 做 application 级注册。
 * - 厂商通道(小米/华为/OPPO/VIVO/荣耀):凭证缺失即跳过该厂商注册;
 *   初始化失败仅日志,不抛出。
 * - 凭证:appKey/appSecret 给 init;deviceId 来自 register 回调 onSuccess。
 */
class AliyunPushService(
    private val context: Context,
    private val appKey: String,
    private val appSecret: String,
    private val vendorKeys: Map<String, String>,
    private val log: SbLog,
) : PushService {

    /**
     * compareAndSet lets only one concurrent init proceed while the flag is true.
     */
    private val inited = AtomicBoolean(false)

    private val _deviceId = MutableStateFlow<String?>(null)
    /**
     * Read-only view; stays null until a register callback reports a non-blank id.
     */
    override val deviceId: StateFlow<String?> = _deviceId

    override fun init() {
        // 未配推送凭证时跳过 init
        if (appKey.isBlank() || appSecret.isBlank()) {
            // This check runs before the flag is claimed, so each call with blank credentials logs
            // again and init never latches.
            log.w(TAG, "push appKey/secret 未配置，跳过 init")
            return
        }
        // 已初始化则不重复;失败时会复位以便重试
        if (!inited.compareAndSet(false, true)) return
        // The SDK and the vendor registrars are given the Application rather than the passed
        // context.
        val app = context.applicationContext as Application
        try {
            PushServiceFactory.init(
                PushInitConfig.Builder()
                    .application(app)
                    .appKey(appKey)
                    .appSecret(appSecret)
                    .build(),
            )
            val svc: CloudPushService = PushServiceFactory.getCloudPushService()
            svc.register(
                context,
                object : CommonCallback {
                    override fun onSuccess(response: String?) {
                        // A blank id is stored as null, so deviceTokens then returns an empty
                        // list.
                        _deviceId.value = svc.deviceId?.takeIf { it.isNotBlank() }
                        log.i(TAG, "push register ok deviceId=${_deviceId.value?.take(6)}…")
                    }

                    // Failure leaves deviceId as it was and inited true, so a later init call does
                    // not register again.
                    override fun onFailed(errorCode: String?, errorMessage: String?) {
                        log.w(TAG, "push register failed $errorCode $errorMessage")
                    }
                },
            )
            // Each vendor call has its own runCatching, so vendor errors never reach the catch
            // below or reset inited.
            registerVendors(app)
        } catch (t: Throwable) {
            // 初始化失败仅记日志,并允许下次重试
            inited.set(false)
            log.w(TAG, "push init failed", t)
        }
    }

    /** 厂商通道:凭证缺失即跳过该厂商;单个厂商失败只记日志。 */
    private fun registerVendors(app: Application) {
        runCatching {
            val id = vendorKeys["xiaomiAppId"]
            // Xiaomi is attempted only with a non-blank xiaomiAppId; Oppo below likewise needs a
            // non-blank oppoAppKey.
            if (!id.isNullOrBlank()) {
                MiPushRegister.register(app, id, vendorKeys["xiaomiAppKey"])
            }
        }.onFailure { log.w(TAG, "xiaomi register failed", it) }

        // Huawei, Vivo and Honor take no keys from vendorKeys and are attempted on each init that
        // reaches this point.
        runCatching { HuaWeiRegister.register(app) }
            .onFailure { log.w(TAG, "huawei register failed", it) }

        runCatching {
            val key = vendorKeys["oppoAppKey"]
            if (!key.isNullOrBlank()) {
                OppoRegister.register(app, key, vendorKeys["oppoAppSecret"])
            }
        }.onFailure { log.w(TAG, "oppo register failed", it) }

        runCatching { VivoRegister.register(app) }
            .onFailure { log.w(TAG, "vivo register failed", it) }

        runCatching { HonorRegister.register(app) }
            .onFailure { log.w(TAG, "honor register failed", it) }
    }

    /**
     * For example a deviceId of "abc" yields [("aliyun", "abc")], and a null id yields an empty
     * list.
     */
    override fun deviceTokens(): List<Pair<String, String>> =
        _deviceId.value?.let { listOf("aliyun" to it) } ?: emptyList()

    override fun resolveDeepLink(payload: Map<String, String>): String = PushDeepLink.resolve(payload)

    companion object {
        const val CHANNEL_PROCESS_SUFFIX = ":channel"
        private const val TAG = "AliyunPush"
    }
}
