package com.rensavan.feature.route.replay

/** On-screen pixel position within a [MapFrame]. */
data class Px(val x: Double, val y: Double)
