package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.api.dto.LedActivityDto

@Composable
internal fun LazyItemScope.LedActivityItem(
    activity: LedActivityDto,
    onOpenIncome: (String) -> Unit,
    onOpenManage: (String) -> Unit,
    onOpenDetail: (String, String) -> Unit,
) {
    MineRow(
        timeMillis = activity.activity.startAt,
        isMuted = activity.isMuted,
        title = activity.activity.title,
        meta = ledMeta(activity),
        chips = ledChips(activity),
        actions = ledActions(activity).map { it.label to it.style },
        onOpenInfo = { label ->
            if (label == LedAct.INCOME.label) onOpenIncome(activity.activity.id)
            else onOpenManage(activity.activity.id)
        },
        onOpenDetail = { onOpenDetail(activity.activity.id, activity.activity.title) },
    )
}
