package com.rensavan.feature.venue.dynamic.compose

// ── 视图状态 ─────────────────────────────────────────────────────────────────

data class VenueDynamicComposeUiState(
    val type: String = "VENUE",
    val content: String = "",
    val imageUrls: List<String> = emptyList(),
    val uploading: Boolean = false,     // 图片上传中（上传期间不可发布）
    val submitting: Boolean = false,
    val done: Boolean = false,
    val error: String? = null,
)
