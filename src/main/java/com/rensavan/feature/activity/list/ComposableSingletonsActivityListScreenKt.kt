/*
 * Two lambda values serve as lazy-list item content: one draws a race card skeleton for each
 * index, and the other adds navigation-bar padding plus 40 dp at the bottom.
 */
package com.rensavan.feature.activity.list

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = { _ ->
    RaceCardSkeleton()
}

internal val navBarSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.navigationBarsPadding().height(40.dp))
}
