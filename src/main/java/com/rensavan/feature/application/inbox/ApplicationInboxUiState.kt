package com.rensavan.feature.application.inbox

import com.rensavan.feature.application.api.dto.ApplicationDto

/** pendingCount = PENDING 数；按 createdAt 降序，PENDING 置顶 */
data class ApplicationInboxUiState(
    val loading: Boolean = true,
    val items: List<ApplicationDto> = emptyList(),
    val pendingCount: Int = 0,
    /** 「备言」气泡：suggestedTextId → 模板正文 */
    val noteTexts: Map<String, String> = emptyMap(),
    val error: String? = null,
)
