/*
 * Gives each sport category and sport type an accent colour and a Material filled icon for the
 * match screens. categoryAccent and categoryIcon map every SportCategory directly, with colours
 * taken from the SbColors.Sport palette. sportAccent and sportIcon work on a single SportType and
 * rely on its category() result. The accent comes from the category whenever there is one. The
 * icon uses a per-sport choice first and falls back to the category icon only for sports without
 * one. When category() yields null, the fallbacks are SbColors.Brand.primary and the generic
 * Sports icon.
 */
package com.rensavan.feature.match.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.DownhillSkiing
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Hiking
import androidx.compose.material.icons.filled.IceSkating
import androidx.compose.material.icons.filled.Kayaking
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.Pool
import androidx.compose.material.icons.filled.ScubaDiving
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Skateboarding
import androidx.compose.material.icons.filled.Sports
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.SportsGymnastics
import androidx.compose.material.icons.filled.SportsHandball
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.SportsMartialArts
import androidx.compose.material.icons.filled.SportsRugby
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.SportsTennis
import androidx.compose.material.icons.filled.SportsVolleyball
import androidx.compose.material.icons.filled.Surfing
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.Water
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.rensavan.design.SbColors
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.category

/** 分类主色，取自设计色板 SbColors.Sport。 */
fun categoryAccent(category: SportCategory): Color = when (category) {
    // The when is an expression with no else branch, so the compiler demands a branch for every
    // category; adding a category means choosing its colour here and its icon in categoryIcon.
    SportCategory.RUNNING_CAT -> SbColors.Sport.running
    SportCategory.BALL -> SbColors.Sport.ball
    SportCategory.CYCLING_CAT -> SbColors.Sport.cycling
    SportCategory.OUTDOOR -> SbColors.Sport.outdoor
    SportCategory.FITNESS_CAT -> SbColors.Sport.fitness
    SportCategory.MINDBODY -> SbColors.Sport.mindbody
    SportCategory.TREND -> SbColors.Sport.trend
    SportCategory.WATER -> SbColors.Sport.water
    SportCategory.SNOW -> SbColors.Sport.snow
}

/** 分类图标。 */
fun categoryIcon(category: SportCategory): ImageVector = when (category) {
    // sportIcon reuses several of these icons for specific sports, so RUNNING_CAT and RUNNING both
    // show DirectionsRun, and WATER and SWIMMING both show Pool.
    SportCategory.RUNNING_CAT -> Icons.Filled.DirectionsRun
    SportCategory.BALL -> Icons.Filled.SportsBasketball
    SportCategory.CYCLING_CAT -> Icons.Filled.DirectionsBike
    SportCategory.OUTDOOR -> Icons.Filled.Terrain
    SportCategory.FITNESS_CAT -> Icons.Filled.FitnessCenter
    SportCategory.MINDBODY -> Icons.Filled.SelfImprovement
    SportCategory.TREND -> Icons.Filled.SportsHandball
    SportCategory.WATER -> Icons.Filled.Pool
    SportCategory.SNOW -> Icons.Filled.AcUnit
}

/** 运动主色 = 所属分类主色；OTHER 不归任何类，用品牌主色。 */
fun sportAccent(sport: SportType): Color =
    sport.category()?.let { categoryAccent(it) } ?: SbColors.Brand.primary

/** 运动图标；没有专属图标的运动用所属分类的图标，OTHER 用通用运动图标。 */
fun sportIcon(sport: SportType): ImageVector = when (sport) {
    // Explicit sport branches are checked first. Any SportType not named here falls to the else
    // branch, which asks category() for its category and draws that icon; for example, a
    // SNOW-category sport without its own branch would show AcUnit.
    SportType.RUNNING -> Icons.Filled.DirectionsRun
    SportType.TRAILRUNNING -> Icons.Filled.Terrain
    SportType.CYCLING -> Icons.Filled.DirectionsBike
    SportType.BASKETBALL -> Icons.Filled.SportsBasketball
    // Five racket and paddle sports share one tennis icon, so they can't be told apart by icon
    // alone.
    SportType.TENNIS, SportType.BADMINTON, SportType.SQUASH, SportType.PINGPONG,
    SportType.PICKLEBALL -> Icons.Filled.SportsTennis
    SportType.FOOTBALL -> Icons.Filled.SportsSoccer
    SportType.VOLLEYBALL -> Icons.Filled.SportsVolleyball
    SportType.FLAGFOOTBALL -> Icons.Filled.SportsRugby
    SportType.SWIMMING -> Icons.Filled.Pool
    SportType.HIKING -> Icons.Filled.Hiking
    SportType.MOUNTAINEERING -> Icons.Filled.Landscape
    SportType.RIVERTRACING -> Icons.Filled.Water
    SportType.YOGA, SportType.PILATES -> Icons.Filled.SelfImprovement
    SportType.DANCE -> Icons.Filled.SportsGymnastics
    SportType.TAICHI -> Icons.Filled.SportsMartialArts
    SportType.SKATEBOARD -> Icons.Filled.Skateboarding
    SportType.SURFING -> Icons.Filled.Surfing
    SportType.KAYAK, SportType.PADDLEBOARD -> Icons.Filled.Kayaking
    SportType.DIVING -> Icons.Filled.ScubaDiving
    SportType.SKIING -> Icons.Filled.DownhillSkiing
    SportType.SKATING -> Icons.Filled.IceSkating
    SportType.ICEHOCKEY -> Icons.Filled.SportsHockey
    // OTHER is named explicitly and gets the generic Sports icon, the same result the else branch
    // gives when category() returns null.
    SportType.OTHER -> Icons.Filled.Sports
    else -> sport.category()?.let { categoryIcon(it) } ?: Icons.Filled.Sports
}
