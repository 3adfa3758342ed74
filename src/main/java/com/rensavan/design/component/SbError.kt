/*
 * Delegates to SbEmptyState with the message as title; a null onRetry also passes a null action
 * label, so no retry button is offered.
 */
package com.rensavan.design.component

import androidx.compose.runtime.Composable

/**
 * 加载失败占位：把可读的错误文案作为标题显示；传了 onRetry 才出现「重试」按钮。
 */
@Composable
fun SbError(
    message: String,
    onRetry: (() -> Unit)? = null,
) {
    SbEmptyState(
        title = message,
        onAction = onRetry,
        actionLabel = if (onRetry != null) "重试" else null,
    )
}
