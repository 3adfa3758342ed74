package com.rensavan.feature.profile.records.data.model

/** 列表分页结果：页条目 + 是否还有下一页 */
data class RecordListPage(
    val records: List<SportRecord>,
    val hasMore: Boolean,
)
