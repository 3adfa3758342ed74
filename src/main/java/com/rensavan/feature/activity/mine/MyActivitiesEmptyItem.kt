package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.list.RaceInlineState

@Suppress("UNCHECKED_CAST")
internal class MyActivitiesEmptyItem(
    private val onBack: () -> Unit,
) : @Composable Function1<LazyItemScope, Unit> {
    @Composable
    public override fun invoke(`$this$item`: LazyItemScope) {
        // The empty state's only action leaves the screen through onBack instead of reloading.
        RaceInlineState("还没有参加过活动", "返回", { onBack() }, )
    }
}
