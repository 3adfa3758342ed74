/*
 * Opens a support conversation and navigates to its chat route. Failures go to diagnostics and to
 * the error bus, and the in-flight flag is cleared afterward in every case.
 */
package com.rensavan.feature.activity.paid.order

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.network.error.notice
import com.rensavan.feature.im.api.SupportConversationRemote

/**
 * 客服 → 即时通讯。finally 清回单飞标记（含抛出路径）；失败时记录诊断并经错误总线提示。
 */
internal suspend fun openSupportChat(
    support: SupportConversationRemote,
    nav: NavController,
    bus: ErrorEventBus,
    supportInFlight: MutableState<Boolean>,
) {
    try {
        // If mapThrowable throws, the failure handlers below see that exception.
        runCatching { support.open() }
            .recoverCatching { t -> mapThrowable(t) }
            .onFailure { t ->
                (t as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }
            .onSuccess { conversationId ->
                nav.navigate("im/chat/$conversationId")
            }
            .onFailure {
                // This notice runs for every failure, after the diagnostic step.
                bus.notice("客服暂时无法连接，请稍后再试")
            }
    } finally {
        // It also runs if navigate throws or the coroutine is cancelled.
        supportInFlight.value = false
    }
}
