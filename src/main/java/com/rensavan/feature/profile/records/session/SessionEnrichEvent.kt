package com.rensavan.feature.profile.records.session

/** [SessionEnrichViewModel] 的一次性事件。 */
sealed interface SessionEnrichEvent {
    /** 展示一条提示文案。 */
    data class Toast(val message: String) : SessionEnrichEvent

    /** 保存或删除完成,关闭本页。 */
    data object Done : SessionEnrichEvent
}
