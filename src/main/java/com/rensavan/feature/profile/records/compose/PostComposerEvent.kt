package com.rensavan.feature.profile.records.compose

/** [PostComposerViewModel] 的一次性事件。 */
sealed interface PostComposerEvent {
    /** 发布成功,关闭编辑页。 */
    data object Done : PostComposerEvent

    /** 展示一条提示文案。 */
    data class Toast(val message: String) : PostComposerEvent
}
