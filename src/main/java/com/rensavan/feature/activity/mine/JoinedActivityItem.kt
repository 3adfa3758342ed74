package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.race.RaceButtonStyle

@Composable
internal fun LazyItemScope.JoinedActivityItem(
    activity: JoinedActivityDto,
    now: Long,
    onOpenReview: (String) -> Unit,
    onOpenDetail: (String, String) -> Unit,
) {
    MineRow(
        timeMillis = activity.activity.startAt,
        isMuted = activity.isMuted,
        title = activity.activity.title,
        meta = joinedMeta(activity),
        chips = joinedChips(activity, now),
        actions = listOfNotNull(joinedAction(activity)?.let { it to RaceButtonStyle.Ghost }),
        onOpenInfo = { onOpenReview(activity.activity.id) },
        onOpenDetail = { onOpenDetail(activity.activity.id, activity.activity.title) },
    )
}
