/*
 * Fetches an upgrade prompt from the remote check and returns it only when the frequency gate
 * allows. It also stores when a strategy was last shown and reports upgrade events. Failed check
 * or report calls never reach the caller. The failure is passed to mapThrowable, and if that
 * throws an SbErrorException, its code and message go to DiagRecorder.
 */
package com.rensavan.feature.upgrade.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.network.interceptor.DeviceContext
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.upgrade.api.UpgradeRemote
import com.rensavan.feature.upgrade.api.dto.UpgradeEventRequest

/**
 * Фетчит промпт обновления + управляет частотой. Безопасно отказывает: ошибка/невалидный ответ →
 * null → баннер не показывается (приложение не падает).
 */
open class UpgradeRepository(
    private val remote: UpgradeRemote,
    private val os: String,
    private val deviceContext: () -> DeviceContext,
    private val lastShown: UpgradeLastShownStore,
    private val now: () -> Long = { epochMillis() },
) {
    open suspend fun fetchPrompt(): UpgradePrompt? {
        val ctx = deviceContext()
        val response = runCatching { remote.check(os, ctx.appBuild, ctx.appVersion) }
            .onFailure { runCatching { mapThrowable(it) }.onFailure { e -> (e as? SbErrorException)?.let { ee -> DiagRecorder.err(ee.error.code, ee.error.message) } } }
            .getOrNull()
        // A failed call or a response without an upgrade both end here as null.
        val dto = response?.upgrade ?: return null
        // Only the exact, case-sensitive mode string "FORCED" makes the prompt forced.
        val force = dto.mode == "FORCED"
        // The last-shown time is read per strategyId, so each strategy is throttled separately.
        if (!shouldShow(dto.mode, dto.remindIntervalHours, lastShown.lastShown(dto.strategyId), now())) return null
        return UpgradePrompt(dto, force, ctx.appBuild)
    }

    open suspend fun markShown(strategyId: String) {
        // This timestamp is what fetchPrompt reads back for the same strategyId.
        lastShown.setLastShown(strategyId, now())
    }

    open suspend fun report(strategyId: String, event: String, fromVersionCode: Int) {
        // Any exception is swallowed after logging.
        runCatching { remote.report(UpgradeEventRequest(strategyId, event, fromVersionCode)) }
            .onFailure { runCatching { mapThrowable(it) }.onFailure { e -> (e as? SbErrorException)?.let { ee -> DiagRecorder.err(ee.error.code, ee.error.message) } } }
    }
}
