/*
 * Draws a two-pane sport picker: a narrow scrollable rail lists every SportCategory, and a wider
 * scrollable pane shows that category's sports as tiles, two per row. The active category is the
 * one last tapped, kept in local state. Until a tap happens, initialPickerCategory derives it from
 * the caller's isSelected predicate. Which sports are selected is owned by the caller: tiles only
 * ask isSelected and report taps through onSport, while SportTile renders the selected styling and
 * the optional check badge.
 */
package com.rensavan.feature.match.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.category

/**
 * İki panelli kategori/spor seçici. Sol rail kategoriyi,
 * sağ panel o kategorideki sporları gösterir. [isSelected] bir sporun seçili olup olmadığını söyler.
 */
@Composable
fun SportCategoryPicker(
    isSelected: (SportType) -> Boolean,
    onSport: (SportType) -> Unit,
    showCheck: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Null means no category has been tapped yet. remember keeps a tap across recompositions, but
    // the value is lost once the picker leaves composition.
    var selectedCategory by remember { mutableStateOf<SportCategory?>(null) }
    // While nothing is tapped, this is recomputed on every recomposition, so the rail follows the
    // caller's selection to the first category holding a selected sport. After a tap, the explicit
    // choice always wins.
    val activeCategory = selectedCategory ?: initialPickerCategory(isSelected)

    Row(modifier = modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The rail has a fixed 76dp width and its own scroll state, so scrolling it never moves
        // the sports pane.
        Column(
            modifier = Modifier
                .width(76.dp)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .background(SbColors.Neutral.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Rail items appear in enum declaration order, the same order initialPickerCategory
            // scans.
            for (category in SportCategory.entries) {
                val isActive = category == activeCategory
                val accent = categoryAccent(category)
                // The whole item is clickable, and the warm highlight fills the full rail width
                // behind the indicator and the content.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedCategory = category }
                        .background(if (isActive) SbColors.Neutral.warmSurface else Color.Transparent),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Accent indicator on the active category.
                    if (isActive) {
                        // The 3dp bar is vertically centred at the start edge with a fixed 56dp
                        // height, independent of the item's measured height.
                        Box(
                            modifier = Modifier
                                .width(3.dp)
                                .height(56.dp)
                                .align(Alignment.CenterStart)
                                .background(accent),
                        )
                    }
                    // The active start padding is 11dp, which is the normal 8dp plus the
                    // indicator's 3dp width, so the icon and label keep the same gap from the bar.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = if (isActive) 11.dp else 8.dp, top = SbSpacingGenerated.sm, end = 4.dp, bottom = SbSpacingGenerated.sm),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(categoryIcon(category), contentDescription = category.label, modifier = Modifier.size(22.dp), tint = if (isActive) accent else SbColors.Neutral.ink3)
                        // maxLines = 1 keeps every rail item one line tall; a label wider than the
                        // roughly 64dp left after padding is cut off.
                        Text(
                            text = category.label,
                            maxLines = 1,
                            style = SbTypeGenerated.labelSm.copy(
                                color = if (isActive) SbColors.Neutral.ink else SbColors.Neutral.ink3,
                                fontSize = 10.sp,
                                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                            ),
                        )
                    }
                }
            }
        }

        // weight(1f) takes all width left after the 76dp rail. Scroll is applied before padding,
        // so the padding scrolls along with the tiles.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.md),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.padding(bottom = SbSpacingGenerated.xs),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(categoryIcon(activeCategory), contentDescription = activeCategory.label, modifier = Modifier.size(20.dp), tint = categoryAccent(activeCategory))
                Text(activeCategory.label, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            }

            // filter keeps SportType declaration order. A category with no sports shows only the
            // header and the trailing spacer.
            val sports = SportType.entries.filter { it.category() == activeCategory }
            // chunked(2) splits the list into rows of two. For example, 5 sports give rows of 2, 2
            // and 1, and the last row hits the single-tile branch below.
            sports.chunked(2).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tile takes an equal weight share of the row. On tap, the category is
                    // pinned before onSport runs. Without that, a change in the caller's
                    // selection, such as deselecting this category's last sport, could make the
                    // derived category jump elsewhere.
                    row.forEach { type ->
                        SportTile(
                            type = type,
                            accent = categoryAccent(activeCategory),
                            selected = isSelected(type),
                            showCheck = showCheck,
                            onClick = {
                                selectedCategory = activeCategory
                                onSport(type)
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    if (row.size == 1) {
                        // Single leftover tile — keep it half-width (not stretched full-width).
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
            // Extra space at the end of the scroll content, so the last row does not sit flush
            // against the bottom edge.
            Spacer(Modifier.height(SbSpacingGenerated.md))
        }
    }
}

/**
 * Walks categories in declaration order and returns the first one containing any sport for which
 * isSelected is true. Each call can invoke isSelected up to categories × sports times. When
 * nothing is selected, it returns RUNNING_CAT.
 */
internal fun initialPickerCategory(isSelected: (SportType) -> Boolean): SportCategory {
    for (category in SportCategory.entries) {
        val hasSelectedSport = SportType.entries.any { sport -> sport.category() == category && isSelected(sport) }
        if (hasSelectedSport) return category
    }

    return SportCategory.RUNNING_CAT
}

@Composable
private fun SportTile(
    type: SportType,
    accent: Color,
    selected: Boolean,
    showCheck: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // A selected tile gets an 8%-alpha wash of the category accent. An unselected tile uses the
    // plain surface colour.
    val background = if (selected) accent.copy(alpha = 0.08f) else SbColors.Neutral.surface
    // Selected tiles get a thicker 1.5dp accent border, and unselected tiles get a 1dp divider
    // border. Both use the same rounded shape as the clip.
    val border = if (selected) Modifier.border(1.5.dp, accent, shape) else Modifier.border(1.dp, SbColors.Neutral.divider, shape)
    // clip comes first, so the background, border and click ripple all follow the rounded corners.
    // Padding comes last, so the whole tile, padding included, responds to taps.
    Box(
        modifier = modifier
            .clip(shape)
            .background(background)
            .then(border)
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.xs, vertical = SbSpacingGenerated.sm),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = SbSpacingGenerated.xs),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(sportIcon(type), contentDescription = type.label, modifier = Modifier.size(28.dp), tint = if (selected) accent else SbColors.Neutral.ink2)
            Text(
                text = type.label,
                maxLines = 1,
                style = SbTypeGenerated.labelSm.copy(
                    color = if (selected) accent else SbColors.Neutral.ink,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                ),
            )
        }
        // The badge appears only when the caller enables showCheck and the tile is selected. It
        // overlays the tile's top-end corner through Box alignment.
        if (showCheck && selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 4.dp, end = 4.dp)
                    .size(16.dp)
                    .background(accent, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The 8dp corner radius on a 16dp box makes the badge a circle. The check glyph
                // uses the surface colour so it contrasts with the accent fill.
                Text("✓", color = SbColors.Neutral.surface, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
