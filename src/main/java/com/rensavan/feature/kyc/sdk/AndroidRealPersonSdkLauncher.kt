package com.rensavan.feature.kyc.sdk

import android.content.Context
import com.alipay.face.api.ZIMCallback
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse
import com.rensavan.core.common.util.SbLog
import com.rensavan.feature.auth.operator.ActivityHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

private const val TAG = "RealPersonSdk"

/**
 * Real-person face verification through the ZIM SDK. Launch problems are reported as
 * [RealPersonOutcome.LaunchFailed] instead of throwing.
 */
class AndroidRealPersonSdkLauncher(
    private val context: Context,
    private val activityHolder: ActivityHolder,
    private val log: SbLog,
) : RealPersonSdkLauncher {

    override val supported: Boolean = true

    /**
     * Volatile so the unlocked fast-path read sees a write made under the lock on another thread.
     */
    @Volatile private var installed = false
    private val installLock = Any()

    /**
     * Installs the SDK once. Idempotent and fail-soft: a throw is logged and returns false so
     * `verify` reports a launch failure rather than crashing.
     */
    private fun ensureInstalled(): Boolean {
        if (installed) return true
        return synchronized(installLock) {
            // Rechecked under the lock so racing callers install only once. A failed install
            // leaves this false, so a later call tries again.
            if (installed) return@synchronized true
            runCatching {
                ZIMFacade.install(context)
                installed = true
                true
            }.getOrElse { e ->
                log.w(TAG, "ZIMFacade.install failed: ${e.javaClass.simpleName}: ${e.message}")
                false
            }
        }
    }

    /** Returns the SDK's meta info, or null if the SDK can't be installed or yields nothing. */
    override suspend fun metaInfo(): String? = withContext(Dispatchers.IO) {
        if (!ensureInstalled()) return@withContext null
        runCatching { ZIMFacade.getMetaInfos(context) }
            .onFailure { e ->
                log.w(TAG, "ZIMFacade.getMetaInfos failed: ${e.javaClass.simpleName}: ${e.message}")
            }
            .getOrNull()
            ?.ifBlank { null }
    }

    override suspend fun verify(certifyId: String): RealPersonOutcome {
        // Checked before install, so a missing activity fails without touching the SDK.
        val activity = activityHolder.current()
            ?: return RealPersonOutcome.LaunchFailed("NO_ACTIVITY", "认证界面未就绪")
        if (!ensureInstalled()) {
            return RealPersonOutcome.LaunchFailed("INSTALL_FAILED", "认证组件初始化失败")
        }
        // Resumed at most once: the isActive checks drop a callback that arrives after
        // cancellation or after the catch has already resumed.
        return suspendCancellableCoroutine { cont ->
            try {
                val facade: ZIMFacade = ZIMFacadeBuilder.create(activity)
                facade.verify(
                    certifyId,
                    true,
                    object : ZIMCallback {
                        override fun response(response: ZIMResponse?): Boolean {
                            if (cont.isActive) cont.resume(mapZimCode(response?.code))
                            return true
                        }
                    },
                )
            } catch (e: Throwable) {
                log.w(TAG, "ZIMFacadeBuilder/zim.verify failed: ${e.javaClass.simpleName}: ${e.message}")
                if (cont.isActive) cont.resume(RealPersonOutcome.LaunchFailed("VERIFY_LAUNCH_FAILED", "认证组件启动失败"))
            }
        }
    }

    /**
     * SDK result code → [RealPersonOutcome]. No code means no response, 1003 means the user
     * cancelled, and any other code is submitted.
     */
    internal fun mapZimCode(code: Int?): RealPersonOutcome {
        // A null response or a null code both become NO_RESPONSE, with no message.
        if (code == null) return RealPersonOutcome.LaunchFailed("NO_RESPONSE", null)
        // For example, 1003 gives Cancelled, and 1000 gives Submitted("1000"), with the code
        // passed on as a string.
        return if (code == 1003) RealPersonOutcome.Cancelled else RealPersonOutcome.Submitted(code.toString())
    }
}
