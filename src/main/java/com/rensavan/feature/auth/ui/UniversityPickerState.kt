package com.rensavan.feature.auth.ui

import com.rensavan.feature.auth.api.UniversityDto
import com.rensavan.feature.auth.data.model.isValidCustomSchoolName

/**
 * 选校弹层状态：[city] 的预置高校或按 [query] 搜索的结果 [items]；[manualMode] 为手动填写子态。
 */
data class UniversityPickerState(
    val city: String? = null,
    val query: String = "",
    val items: List<UniversityDto> = emptyList(),
    val loading: Boolean = false,
    val failed: Boolean = false,
    val manualMode: Boolean = false,
    val manualText: String = "",
) {
    /** 有关键词时是按关键词搜索（不限城市），否则是城市列表。 */
    val searching: Boolean get() = query.isNotBlank()

    /** 手动填写的校名可提交。 */
    val manualValid: Boolean get() = isValidCustomSchoolName(manualText)
}
