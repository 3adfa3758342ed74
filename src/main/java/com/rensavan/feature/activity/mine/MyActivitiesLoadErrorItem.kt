/*
 * Shows the inline load-failure state in a lazy list, and its retry button calls vm.load() again.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.list.RaceInlineState

@Composable
internal fun LazyItemScope.MyActivitiesLoadErrorItem(vm: MyActivitiesViewModel) {
    RaceInlineState("加载失败", "重试", { vm.load() }, )

}
