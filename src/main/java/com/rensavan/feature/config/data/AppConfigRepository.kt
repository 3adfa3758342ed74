/*
 * Fetches the remote client config at launch and applies it to runtime state. A success writes the
 * invite flag into the feature flag holder and applies the map key whenever the provider's refresh
 * returns a non-null value. A failure leaves both as they were and only records a diagnostic.
 */
package com.rensavan.feature.config.data

import com.rensavan.core.amap.AmapKeyProvider
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.amap.applyAmapKey
import com.rensavan.feature.config.api.AppConfigRemote

/** 启动时拉取远程客户端配置 → 写运行时开关 + 应用 Key。 */
open class AppConfigRepository(
    private val remote: AppConfigRemote,
    private val flagHolder: FeatureFlagStateHolder,
    private val amapKeyProvider: AmapKeyProvider,
    private val os: String,
) {
    /** 拉取失败 → 保持现有开关与 Key，仅记录诊断，不抛错不阻断。 */
    open suspend fun syncOnLaunch() {
        // Any failure goes through mapThrowable inside recoverCatching, so whatever it throws
        // becomes the failure that onFailure checks.
        runCatching { remote.getConfig(os) }.recoverCatching { mapThrowable(it) }.fold(
            onSuccess = { dto ->
                flagHolder.update(mapOf("invite.require_l2_initiate" to dto.inviteRequireL2Initiate))
                amapKeyProvider.refresh(dto.amapKey)?.let { applyAmapKey(it) }
            },
            onFailure = { e ->
                if (e is SbErrorException) {
                    // Failures that are not SbErrorException are dropped silently, and nothing is
                    // rethrown, so callers never see an exception from this sync.
                    DiagRecorder.err(e.error.code, e.error.message)
                }
            },
        )
    }
}
