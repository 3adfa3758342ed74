package com.rensavan.feature.shell.home

/**
 * 单个首页 section 的本地数据状态。
 *
 * loading/empty 必须分开：loading 表示真实拉取尚未完成，
 * empty 表示接口没有数据，二者不能混成占位数据。
 */
sealed interface HomeSectionState<out T> {
    data object Loading : HomeSectionState<Nothing>

    data object Empty : HomeSectionState<Nothing>

    /**
     * Nothing here stops an empty items list; mapping that to Empty is up to the producer.
     */
    data class Found<T>(
        val items: List<T>,
        /** 展示的范围标签，可为空。 */
        val rangeLabel: String?,
    ) : HomeSectionState<T>
}
