package com.rensavan.feature.share.ui

import com.rensavan.core.share.ShareCard

// sheet 聚合态。
data class ShareSheetUi(
    val targets: List<ShareChatTarget> = emptyList(),
    val targetsLoading: Boolean = true,
    val targetsFailed: Boolean = false,
    val preview: ShareCard? = null,
    val previewLoading: Boolean = false,
    val previewFailed: Boolean = false,
    val sending: Boolean = false,
    val busyChannel: String? = null,
)
