/*
 * Holds a date-time split into separate integer year, month, day, hour and minute fields.
 */
package com.rensavan.feature.common.ui

data class DtParts(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
)
