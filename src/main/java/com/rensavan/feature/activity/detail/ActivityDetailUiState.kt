/*
 * Holds one immutable snapshot of the activity detail screen, which the view model replaces
 * through copy; the defaults describe the state before the first load finishes: loading, with no
 * data, no errors and no pending signals.
 */
package com.rensavan.feature.activity.detail

import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.route.api.dto.RouteSummaryDto

/**
 * toast and openPaidCancel act as one-shot signals that stay set until the UI consumes them.
 */
data class ActivityDetailUiState(
    val loading: Boolean = true,
    val activity: ActivityItemDto? = null,
    val signups: List<SignupItemDto> = emptyList(),
    val mySignupStatus: String? = null,
    val lastErrorCode: String? = null,
    val toast: String? = null,
    val currentUserId: String? = null,
    // 详情页路线卡片数据
    val route: RouteSummaryDto? = null,
    // 访客加载失败时展示的错误文案
    val guestErrorMessage: String? = null,
    // 活动详情完整响应
    val detail: ActivityDetailResponse? = null,
    // 导出进行中标记
    val exporting: Boolean = false,
    // 为 true 时打开付费取消流程
    val openPaidCancel: Boolean = false,
)
