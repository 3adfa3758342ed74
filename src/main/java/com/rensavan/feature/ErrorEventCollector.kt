/*
 * Receives error events from a flow, logs each event's original code and message, then acts
 * according to its presentation kind. Toasts and dialogs are published through Compose state that
 * the caller owns. Page targets either navigate or fall back to a maintenance toast. Nothing here
 * clears that state, so whoever holds it must reset the toast or dialog after showing it.
 */
package com.rensavan.feature

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEvent
import com.rensavan.core.network.error.ErrorPresentation
import com.rensavan.core.network.error.PageTarget
import com.rensavan.design.component.SbToastType
import kotlinx.coroutines.flow.FlowCollector

/**
 * ErrorEvent 的内部收集器——记录诊断日志，并按展示方式写入 Toast / 对话框的 Compose State 或跳转页面。
 */
internal class ErrorEventCollector(
    private val nav: NavHostController,
    private val toastMsg: MutableState<String>,
    private val toastType: MutableState<SbToastType>,
    private val dialog: MutableState<ErrorPresentation.ModalDialog?>,
) : FlowCollector<ErrorEvent> {
    override suspend fun emit(event: ErrorEvent) {
        // Logging happens before dispatch, so events of unhandled kinds are still recorded.
        DiagRecorder.err(event.original.code, event.original.message)
        when (val p = event.presentation) {
            is ErrorPresentation.Toast -> {
                toastMsg.value = p.message
                // Maps each network toast type one-to-one onto the design system's type; the when
                // has no else, so a new network type will not compile until it is mapped here.
                val smiType = when (p.type) {
                    com.rensavan.core.network.error.ToastType.Info -> SbToastType.Info
                    com.rensavan.core.network.error.ToastType.Success -> SbToastType.Success
                    com.rensavan.core.network.error.ToastType.Warning -> SbToastType.Warning
                    com.rensavan.core.network.error.ToastType.Error -> SbToastType.Error
                }
                toastType.value = smiType
            }
            is ErrorPresentation.ModalDialog -> {
                dialog.value = p
            }
            is ErrorPresentation.Page -> when (p.target) {
                // Popping up to and including the splash route takes splash off the back stack
                // before login is shown.
                PageTarget.Auth -> nav.navigate("auth/login") {
                    popUpTo("shell/splash") { inclusive = true }
                }
                PageTarget.ProfileSetup -> nav.navigate("auth/profile-setup")
                // Maintenance does not navigate; it reuses the toast state with a fixed warning
                // message.
                PageTarget.Maintenance -> {
                    toastMsg.value = "服务维护中，请稍后再试"
                    toastType.value = SbToastType.Warning
                }
            }
            // Field errors, empty states and system actions are shown by the screen that raised
            // them; Silent shows nothing.
            else -> Unit
        }
    }
}
