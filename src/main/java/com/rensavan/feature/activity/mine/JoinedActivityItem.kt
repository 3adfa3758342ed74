/*
 * Renders one joined activity as a lazy-list row by passing its start time, title, meta text,
 * chips and at most one ghost-styled button to MineRow.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.race.RaceButtonStyle

@Composable
internal fun LazyItemScope.JoinedRow(
    activity: JoinedActivityDto,
    now: Long = epochMillis(),
    onOpenReview: (String) -> Unit = {},
    // Gets the tapped button's label; by default the only button (去评价) opens the review.
    secondAction: (String) -> Unit = { onOpenReview(activity.activity.id) },
    onOpenDetail: () -> Unit,
) {
    // When joinedAction returns null, listOfNotNull leaves the row with no button. Chips are
    // worked out against now, button taps send the label to secondAction, and row taps call
    // onOpenDetail.
    MineRow(
        time = activity.activity.startAt,
        highlighted = activity.isMuted(),
        title = activity.activity.title,
        value = joinedMeta(activity),
        chips = joinedChips(activity, now),
        buttons = listOfNotNull(joinedAction(activity)?.let { it to RaceButtonStyle.Ghost }),
        onButtonClick = secondAction,
        onClick = onOpenDetail,
    )
}
