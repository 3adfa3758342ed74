/*
 * Holds one budget preset: a label, an optional kind and optional minFen/maxFen bounds.
 */
package com.rensavan.feature.venue.list

data class BudgetPreset(
    val label: String,
    val kind: String?,
    val minFen: Int?,
    val maxFen: Int?
)
