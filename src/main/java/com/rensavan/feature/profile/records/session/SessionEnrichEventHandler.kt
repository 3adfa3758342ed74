/*
 * Routes each session-enrich event to its side effect: a toast event writes its message into the
 * shared toast state, and the done event calls the caller's onDone.
 */
package com.rensavan.feature.profile.records.session

import androidx.compose.runtime.MutableState

/**
 * 事件路由:把 [SessionEnrichEvent] 转给对应副作用执行。
 *  - [SessionEnrichEvent.Toast] 展示 toast 文案
 *  - [SessionEnrichEvent.Done] 触发外层关闭导航
 */
internal suspend fun handleSessionEnrichEvent(
    event: SessionEnrichEvent,
    onDone: () -> Unit,
    toastMsg: MutableState<String?>,
) {
    when (event) {
        is SessionEnrichEvent.Toast -> toastMsg.value = event.message
        SessionEnrichEvent.Done -> onDone()
    }
}
