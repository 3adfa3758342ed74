package com.rensavan.feature.application.inbox

/** 一次性事件：提示 / 跳会话 / L2 提示 / 关闭并提示。 */
sealed interface ApplicationDetailEvent {
    data class Toast(val message: String) : ApplicationDetailEvent
    /**
     * An expiry of 0 is only the default; callers that know the real expiry must pass it
     * explicitly.
     */
    data class OpenAcceptedConversation(
        val conversationId: String,
        /** 透传接受时的申请状态与到期时间；默认 ACCEPTED。
         *  female：本端性别，默认 true。 */
        val appStatus: String = "ACCEPTED",
        val appExpiresAt: Long = 0L,
        val female: Boolean = true,
    ) : ApplicationDetailEvent
    data class CloseWithToast(val message: String) : ApplicationDetailEvent
    /** 需要 L2 认证。 */
    data object L2Required : ApplicationDetailEvent
}
