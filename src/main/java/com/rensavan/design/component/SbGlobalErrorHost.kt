/*
 * Shows a bottom-centred toast while message is non-null and calls onDismiss 2.5 seconds after
 * each new message value. The toast stays up until the caller clears message.
 */
package com.rensavan.design.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.generated.SbSpacingGenerated
import kotlinx.coroutines.delay

/**
 * 页面级提示浮层：message 非空时在底部居中显示 [SbToast]，2.5 秒后调用 onDismiss；
 * 由调用方把 message 置空来收起。
 */
@Composable
fun SbGlobalErrorHost(
    message: String?,
    type: SbToastType = SbToastType.Error,
    onDismiss: () -> Unit,
) {
    // Returning before LaunchedEffect takes the effect out of composition, so clearing message
    // early cancels the pending timer.
    if (message == null) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = SbSpacingGenerated.xxxl),
        contentAlignment = Alignment.BottomCenter,
    ) {
        SbToast(message = message, type = type)
    }
    // Keyed on the text, so a new message restarts the timer.
    LaunchedEffect(message) {
        delay(2500)
        // Called once per message value; if the caller does not clear message, the toast stays
        // shown.
        onDismiss()
    }
}
