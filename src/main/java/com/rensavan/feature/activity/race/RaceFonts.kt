/*
 * Holds four font families and maps each one to its font metrics.
 */
package com.rensavan.feature.activity.race

import androidx.compose.ui.text.font.FontFamily

/** 赛事面板所用字体族，以及字体族 → 字体度量的映射。 */
class RaceFonts(
    val heavy: FontFamily,
    val bebas: FontFamily,
    val mono: FontFamily,
    val body: FontFamily,
) {
    /**
     * A null or unmatched family returns null, and heavy and body share one table.
     */
    fun metrics(family: FontFamily?): FontMetricsEm? = when (family) {
        null -> null
        bebas -> METRICS_BEBAS
        mono -> METRICS_MONO
        heavy, body -> METRICS_PUHUITI
        else -> null
    }
}
