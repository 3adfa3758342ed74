package com.rensavan.feature.common.warm

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.rensavan.design.SbColors
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.ui.categoryAccent

object WarmColors {
    // paletta SbColors.Warm tokenekről
    val Primary: Color = SbColors.Warm.primary
    val Light: Color = SbColors.Warm.light
    val Tint: Color = SbColors.Warm.tint
    val TintSoft: Color = Tint.copy(alpha = 0.5f)
    val Page: Color = SbColors.Warm.page
    /**
     * Offset.Infinite stretches the end to the drawn bounds, so the gradient runs diagonally from
     * Light at the top-left to Primary at the bottom-right.
     */
    val Gradient: Brush = Brush.linearGradient(listOf(Light, Primary), start = Offset.Zero, end = Offset.Infinite)

    val Apricot = WarmTone(Tint, Primary)
    val Sage = WarmTone(SbColors.Sport.ball, SbColors.Brand.secondarySoft)
    val Mist = WarmTone(SbColors.Sport.water, categoryAccent(SportCategory.SNOW))
    val Sand = WarmTone(SbColors.Sport.cycling, categoryAccent(SportCategory.CYCLING_CAT))

    /**
     * The order of this list fixes cycle(): mod keeps the index in 0..3 even when it is negative,
     * so cycle(5) gives Sage and cycle(-1) gives Sand.
     */
    private val CYCLE = listOf(Apricot, Sage, Mist, Sand)

    // a 4 pasztell-csempe periódusos ciklusa (index szerint, negatív indexre is)
    fun cycle(index: Int): WarmTone =
        CYCLE[index.mod(CYCLE.size)]

    // határvonalak / árnyékok (ink-bázisú)
    val Hairline: Color = SbColors.Neutral.ink.copy(alpha = 0.05f)
    val Divider: Color = SbColors.Neutral.ink.copy(alpha = 0.08f)
    val ShadowSpot: Color = SbColors.Neutral.ink.copy(alpha = 0.22f)
    val ShadowAmbient: Color = SbColors.Neutral.ink.copy(alpha = 0.06f)
}
