package com.rensavan.feature.activity.race

/**
 * Ascent and descent, in em, of a face's default metrics — the numbers that pin where the baseline
 * sits inside a natural-metric line box.
 */
class FontMetricsEm(
    val ascent: Float,
    val descent: Float,
)
