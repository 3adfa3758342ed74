package com.rensavan.feature.route.track.stats

/** Точка профиля высоты: дистанция от старта и высота. */
data class ElevationSample(val distanceM: Double, val altM: Double)
