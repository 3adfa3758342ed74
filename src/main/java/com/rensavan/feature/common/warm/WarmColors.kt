package com.rensavan.feature.common.warm

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.rensavan.design.SbColors
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.ui.categoryAccent

object WarmColors {
    // paletta SbColors.Warm tokenekről
    val primary: Color = SbColors.Warm.primary
    val light: Color = SbColors.Warm.light
    val tint: Color = SbColors.Warm.tint
    val tintSoft: Color = tint.copy(alpha = 0.5f)
    val page: Color = SbColors.Warm.page
    /** Card surface, the same white that [warmCard] fills by default. */
    val card: Color = Color.White
    /** Softened ink for secondary text on warm surfaces. */
    val inkSoft: Color = SbColors.Neutral.ink2
    /**
     * Offset.Infinite stretches the end to the drawn bounds, so the gradient runs diagonally from
     * light at the top-left to primary at the bottom-right.
     */
    val gradient: Brush = Brush.linearGradient(listOf(light, primary), start = Offset.Zero, end = Offset.Infinite)

    val apricot = WarmTone(tint, primary)
    val sage = WarmTone(SbColors.Sport.ball, SbColors.Brand.secondarySoft)
    val mist = WarmTone(SbColors.Sport.water, categoryAccent(SportCategory.SNOW))
    val sand = WarmTone(SbColors.Sport.cycling, categoryAccent(SportCategory.CYCLING_CAT))

    /**
     * The order of this list fixes cycle(): mod keeps the index in 0..3 even when it is negative,
     * so cycle(5) gives sage and cycle(-1) gives sand.
     */
    private val CYCLE = listOf(apricot, sage, mist, sand)

    // a 4 pasztell-csempe periódusos ciklusa (index szerint, negatív indexre is)
    fun cycle(index: Int): WarmTone =
        CYCLE[index.mod(CYCLE.size)]

    // határvonalak / árnyékok (ink-bázisú)
    val hairline: Color = SbColors.Neutral.ink.copy(alpha = 0.05f)
    val divider: Color = SbColors.Neutral.ink.copy(alpha = 0.08f)
    val shadowSpot: Color = SbColors.Neutral.ink.copy(alpha = 0.22f)
    val shadowAmbient: Color = SbColors.Neutral.ink.copy(alpha = 0.06f)
}
