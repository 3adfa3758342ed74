/*
 * Renders one led activity as a lazy-list row through MineRow, with buttons from ledActions routed
 * to the income or management callbacks.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.api.dto.LedActivityDto

@Composable
internal fun LazyItemScope.LedRow(
    activity: LedActivityDto,
    onOpenIncome: (String) -> Unit,
    onOpenManage: (String) -> Unit,
    onOpenDetail: () -> Unit,
) {
    MineRow(
        time = activity.activity.startAt,
        highlighted = activity.isMuted(),
        title = activity.activity.title,
        value = ledMeta(activity),
        chips = ledChips(activity),
        buttons = ledActions(activity).map { it.label to it.style },
        onButtonClick = { label ->
            if (label == LedAct.INCOME.label) onOpenIncome(activity.activity.id)
            else onOpenManage(activity.activity.id)
        },
        onClick = onOpenDetail,
    )
}
