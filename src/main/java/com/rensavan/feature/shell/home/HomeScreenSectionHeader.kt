/*
 * A header with a LazyItemScope receiver, so it can be used directly as item content in a lazy
 * list.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.common.warm.WarmSectionHeader

internal val HomeScreenSectionHeader: @Composable LazyItemScope.() -> Unit = {
    WarmSectionHeader("想怎么动", "LET'S MOVE")
}
