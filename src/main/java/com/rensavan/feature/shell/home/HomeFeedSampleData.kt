/*
 * Maps each SportCategory to a design-system colour and a Material icon, and holds fixed sample
 * routes, topics and per-category activity counts for the home feed. Both mappings are `when`
 * expressions without an else branch. Because of that, adding a SportCategory value stops
 * compilation until each mapping gets a branch. The sample lists are plain top-level values built
 * once, with no fetching or state.
 */
package com.rensavan.feature.shell.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Pool
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.SportsHandball
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.rensavan.design.SbColors
import com.rensavan.feature.match.data.model.SportCategory

// ─── UI helpers ─────────────────────────────────────────────────

fun SportCategory.tint(): Color = when (this) {
    SportCategory.RUNNING_CAT -> SbColors.Sport.running
    SportCategory.BALL -> SbColors.Sport.ball
    SportCategory.CYCLING_CAT -> SbColors.Sport.cycling
    SportCategory.FITNESS_CAT -> SbColors.Sport.fitness
    SportCategory.OUTDOOR -> SbColors.Sport.outdoor
    SportCategory.WATER -> SbColors.Sport.water
    SportCategory.MINDBODY -> SbColors.Sport.mindbody
    SportCategory.TREND -> SbColors.Sport.trend
    SportCategory.SNOW -> SbColors.Sport.snow
}

/**
 * The icons only roughly stand for each family: every BALL sport shares the basketball icon, and
 * TREND uses the handball icon.
 */
fun SportCategory.placeholderIcon(): ImageVector = when (this) {
    SportCategory.RUNNING_CAT -> Icons.Filled.DirectionsRun
    SportCategory.CYCLING_CAT -> Icons.Filled.DirectionsBike
    SportCategory.FITNESS_CAT -> Icons.Filled.FitnessCenter
    SportCategory.MINDBODY -> Icons.Filled.SelfImprovement
    SportCategory.BALL -> Icons.Filled.SportsBasketball
    SportCategory.WATER -> Icons.Filled.Pool
    SportCategory.SNOW -> Icons.Filled.AcUnit
    SportCategory.OUTDOOR -> Icons.Filled.Terrain
    SportCategory.TREND -> Icons.Filled.SportsHandball
}

// ─── Sample / placeholder data ──────────────────────────────────

val sampleRoutes = listOf(
    SampleRoute("江心洲环岛骑行线", "12.6 km", "中等", "约 50 分钟"),
    SampleRoute("玄武湖晨跑环线", "5.2 km", "轻松", "约 30 分钟"),
)

val sampleTopics = listOf(
    SampleTopic("南京女生友好夜跑路线 TOP10", "跑步她社", 128),
    SampleTopic("周末骑行装备怎么选", "骑行女团", 76),
)

/**
 * The values are preformatted display strings, not numbers, and only the RUNNING_CAT entry has the
 * "活跃" suffix. OUTDOOR, TREND and SNOW have no entry, so looking them up returns null and callers
 * must handle that case.
 */
val sampleSportCounts = mapOf(
    SportCategory.RUNNING_CAT to "2.3k 活跃",
    SportCategory.BALL to "1.8k",
    SportCategory.CYCLING_CAT to "1.2k",
    SportCategory.FITNESS_CAT to "1.1k",
    SportCategory.MINDBODY to "860",
    SportCategory.WATER to "640",
)
