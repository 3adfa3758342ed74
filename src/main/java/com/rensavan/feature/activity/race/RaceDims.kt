package com.rensavan.feature.activity.race

import androidx.compose.ui.unit.dp
import com.rensavan.design.generated.SbRadiusGenerated

/** Spacing/size constants for the race screens; only [radius] comes from a generated token. */
object RaceDims {
    /** Content inset. */
    val page = 20.dp
    /** 1px hairline. */
    val hairline = 1.dp
    /**
     * Widths rise in order: Hairline 1dp < Stroke 1.5dp < Heavy 2dp, all scaled by screen density.
     */
    val stroke = 1.5.dp
    val heavy = 2.dp
    val radius = SbRadiusGenerated.race // corner radius of the primary surfaces.
    val buttonHeight = 52.dp // .btn height.
}
