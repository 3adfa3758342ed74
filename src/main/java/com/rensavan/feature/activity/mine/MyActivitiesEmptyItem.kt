/*
 * Shows the inline empty state for a user with no joined activities, and its button calls onBack.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.list.RaceInlineState

@Composable
internal fun LazyItemScope.MyActivitiesEmptyItem(onBack: () -> Unit) {
    RaceInlineState("还没有参加过活动", "返回", { onBack() }, )

}
