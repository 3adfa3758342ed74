/*
 * Turns an error code into a title and body shown through SbEmptyState, and adds a retry button
 * only when onRetry is non-null.
 */
package com.rensavan.design.component

import androidx.compose.runtime.Composable

/**
 * 全局错误兜底态组件，基于 ErrorCode 生成用户可读的错误提示。
 */
@Composable
fun SbErrorState(
    errorCode: String,
    onRetry: (() -> Unit)? = null,
) {
    // Codes not in errorMessages fall back to a generic title, with the raw code in the body; for
    // example, "TIMEOUT" yields "(TIMEOUT) 请重试".
    val (title, body) = errorMessages[errorCode] ?: ("操作失败" to "($errorCode) 请重试")
    SbEmptyState(
        title = title,
        body = body,
        onAction = onRetry,
        actionLabel = if (onRetry != null) "重试" else null,
    )
}

private val errorMessages = mapOf(
    "NETWORK_UNAVAILABLE" to ("网络不可用" to "请检查网络后重试"),
    "UNAUTHORIZED" to ("登录已过期" to "请重新登录"),
    "INTERNAL_ERROR" to ("服务暂时繁忙" to "请稍后再试"),
)
