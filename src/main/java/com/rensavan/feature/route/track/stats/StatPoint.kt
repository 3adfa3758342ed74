package com.rensavan.feature.route.track.stats

/** Точка для статистики: координаты, время и высота (если есть). */
data class StatPoint(val lat: Double, val lng: Double, val tSec: Double?, val altM: Double?)
