/*
 * Renders the pending section title with the live pending count, plus a note only when the
 * activity's fee is positive.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.race.RaceSecTitle

@Composable
internal fun LazyItemScope.SignupPendingTitleItem(
    activityItem: ActivityItemDto?,
    uiState: State<ManageUi>,
) {
    RaceSecTitle(
        "待审核 · ${uiState.value.pending.size}",
        if ((activityItem?.feeFen ?: 0) > 0) "已付款" else null,
    )
}
