package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.api.dto.LedActivityDto
import com.rensavan.feature.activity.api.dto.MyActivitySummaryDto

/** 我的活动页 UI 状态：摘要列表、明细列表、汇总与当前 tab。 */
data class MyActivitiesUiState(
    val loading: Boolean = true,
    val led: List<ActivityItemDto> = emptyList(),           // 摘要：我发起的
    val joined: List<ActivityItemDto> = emptyList(),        // 摘要：我参加的
    val joinedDetail: List<JoinedActivityDto> = emptyList(), // 明细：我参加的（已排序）
    val ledDetail: List<LedActivityDto> = emptyList(),       // 明细：我发起的（已排序）
    val summary: MyActivitySummaryDto? = null,
    val tab: Int = 0,        // 当前选中的 tab
    val error: String? = null, // 加载失败提示文案
    val featureOff: Boolean = false,
)
