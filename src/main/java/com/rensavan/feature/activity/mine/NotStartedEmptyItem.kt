/*
 * Shows an inline empty-list state with a fixed message and one action button whose tap calls
 * onBack.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.list.RaceInlineState

@Composable
internal fun LazyItemScope.NotStartedEmptyItem(onBack: () -> Unit) {
    RaceInlineState(
        text = "还没有发起过活动",
        action = "返回",
        onAction = onBack,
    )
}
