/*
 * Wraps HomeMoveTiles as a lazy-list item, passing the card configs and click callback through
 * unchanged.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// 收拢 HomeScreen 内 HomeMoveTiles business 段。
internal class HomeMoveTilesItem(
    private val cards: List<HomeCardConfig>,
    private val onCardClick: (String, Boolean) -> Unit,
) {
@Composable
fun LazyItemScope.Content() {
    HomeMoveTiles(cards, onCardClick)
}
}
