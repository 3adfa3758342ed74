package com.rensavan.feature.profile.settings

/** Immutable tap-counter state used by [diagTap]. */
data class DiagTapState(val taps: Int = 0, val firstAt: Long = 0L)
