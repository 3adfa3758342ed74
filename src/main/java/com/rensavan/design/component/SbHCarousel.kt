/*
 * Shows a list as a horizontally scrolling row, composing only visible elements through the
 * caller's item lambda, with gaps between elements and padding at the row's ends.
 */
package com.rensavan.design.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rensavan.design.generated.SbSpacingGenerated

@Composable
fun <T> SbHCarousel(
    items: List<T>,
    modifier: Modifier = Modifier,
    spacing: Dp = 14.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = SbSpacingGenerated.lg),
    item: @Composable (T) -> Unit,
) {
    // spacedBy puts the gap only between neighbouring items, so the space before the first and
    // after the last comes from contentPadding.
    LazyRow(
        modifier = modifier,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        items(items) {
            item(it)
        }
    }
}
