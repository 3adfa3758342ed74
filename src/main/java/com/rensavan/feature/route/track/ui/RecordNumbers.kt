/*
 * Bundles the recording screen's readings as already formatted strings; both unit fields are
 * nullable, so a reading can be shown without a unit.
 */
package com.rensavan.feature.route.track.ui

data class RecordNumbers(
    val distance: String,
    val time: String,
    val current: String,
    val currentLabel: String,
    val currentUnit: String?,
    val average: String,
    val averageLabel: String,
    val averageUnit: String?,
    val climb: String,
    val altitude: String,
)
