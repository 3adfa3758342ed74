/*
 * Draws a rounded square group avatar by splitting up to nine image URLs into centered rows of
 * equal square cells. SbGroupAvatar picks the row split and cell size from the URL count after
 * truncation, then hands out cells in row-major order through one running index. Each
 * GroupAvatarCell loads its URL with Coil and shows PlaceholderBox while loading, or with a person
 * icon if the load fails.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.rensavan.design.SbColors

/**
 * Group avatar that composites member avatars into a grid:
 * 1 member → single avatar; 2 → side by side; 3 → 1-over-2; 4 → 2x2;
 * 5 → 2-over-3; 6 → 3-over-3; 7 → 1-over-3-over-3; 8 → 2-over-3-over-3;
 * 9+ → 3x3 of the first 9. Cells over-crop (scale-to-fill).
 * Empty URL list → a single tinted placeholder cell.
 */
@Composable
fun SbGroupAvatar(
    urls: List<String>,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
) {
    val shown = urls.take(9)
    // take(9) has already dropped any extra URLs, so else only covers exactly nine.
    val rowCounts = when (shown.size) {
        0, 1 -> listOf(1)
        2 -> listOf(2)
        3 -> listOf(1, 2)
        4 -> listOf(2, 2)
        5 -> listOf(2, 3)
        6 -> listOf(3, 3)
        7 -> listOf(1, 3, 3)
        8 -> listOf(2, 3, 3)
        else -> listOf(3, 3, 3)
    }
    val gap = 2.dp
    // cell is the spacing between neighbouring cells and rows, not a cell's size.
    val cell = 1.dp
    // The column count matches the widest row in rowCounts, so cell width is set by the fullest
    // row.
    val columns = when {
        shown.size <= 1 -> 1
        shown.size <= 4 -> 2
        else -> 3
    }
    // Takes 2dp of margin off each side and the inner spacings, then splits the rest evenly: at
    // 44dp with nine URLs, (44 − 4 − 2) / 3 ≈ 12.67dp; with four, (44 − 4 − 1) / 2 = 19.5dp; with
    // one, 40dp.
    val cellSize = (size - gap * 2 - cell * (columns - 1)) / columns

    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(6.dp))
            .background(SbColors.Neutral.divider),
        contentAlignment = Alignment.Center,
    ) {
        // Short rows, and grids with fewer rows than columns, stay centered in the box.
        Column(
            verticalArrangement = Arrangement.spacedBy(cell),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shared across rows so each cell takes the next URL; with no URLs, getOrNull(0)
            // yields null and the single cell gets the tinted fill.
            var index = 0
            rowCounts.forEach { count ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(cell),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(count) {
                        GroupAvatarCell(shown.getOrNull(index), cellSize)
                        index++
                    }
                }
            }
        }
    }
}

@Composable
private fun GroupAvatarCell(url: String?, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .background(SbColors.Neutral.surface),
        contentAlignment = Alignment.Center,
    ) {
        if (url != null) {
            // Crop fills the square cell; the loading slot is only the tint, and a failed load
            // adds the person icon.
            SubcomposeAsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = { PlaceholderBox(null) },
                error = { PlaceholderBox(Icons.Default.Person) },
                contentScale = ContentScale.Crop,
            )
        } else {
            // Same tint as PlaceholderBox, so an empty slot looks like a loading one.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SbColors.Brand.primary.copy(alpha = 0.15f)),
            )
        }
    }
}

/** 单元格占位：与空地址时同一浅品牌色底；给了 icon 时居中画该图标（加载失败用）。 */
@Composable
private fun PlaceholderBox(icon: ImageVector?) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SbColors.Brand.primary.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = SbColors.Brand.primary,
            )
        }
    }
}
