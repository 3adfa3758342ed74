package com.rensavan.feature.invite.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 邀约变更信号 —— 邀约铃铛 [com.rensavan.feature.invite.badge.InviteBadgeViewModel]
 * 订阅它,在收到时重算铃铛角标。
 *
 * 单 event 无 payload:订阅方只需知道"计数该重读了",具体数从接口取。
 */
class InviteChangedSignal {

    /**
     * No replay, so subscribers see only later events; up to four unread events are buffered so
     * tryEmit needn't suspend.
     */
    private val _flow = MutableSharedFlow<Unit>(extraBufferCapacity = 4)

    /** 供订阅方收听 —— 任一邀约变更即重读角标。 */
    val flow: SharedFlow<Unit> = _flow.asSharedFlow()

    /** 通知订阅方邀约已变更;缓冲已满时本次事件直接丢弃(tryEmit 不挂起)。 */
    fun emit() {
        _flow.tryEmit(Unit)
    }
}
