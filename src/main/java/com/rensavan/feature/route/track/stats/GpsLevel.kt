package com.rensavan.feature.route.track.stats

/** Уровень сигнала GPS. */
enum class GpsLevel { GOOD, FAIR, WEAK, SEARCHING }
