package com.rensavan.feature.activity.race

import androidx.compose.ui.unit.dp
import com.rensavan.design.generated.SbRadiusGenerated

/** Spacing/size constants for the race screens; only [Radius] comes from a generated token. */
object RaceDims {
    /** Content inset. */
    val Page = 20.dp
    /** 1px hairline. */
    val Hairline = 1.dp
    /**
     * Widths rise in order: Hairline 1dp < Stroke 1.5dp < Heavy 2dp, all scaled by screen density.
     */
    val Stroke = 1.5.dp
    val Heavy = 2.dp
    val Radius = SbRadiusGenerated.race // corner radius of the primary surfaces.
    val ButtonHeight = 52.dp // .btn height.
}
