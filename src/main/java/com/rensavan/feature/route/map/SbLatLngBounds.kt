package com.rensavan.feature.route.map

/** 目标范围（概览模式用）。 */
data class SbLatLngBounds(
    val minLat: Double,
    val minLng: Double,
    val maxLat: Double,
    val maxLng: Double,
)
