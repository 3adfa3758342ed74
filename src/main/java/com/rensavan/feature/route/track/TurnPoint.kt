package com.rensavan.feature.route.track

/** 检出的转弯。[index] 为点列表下标，[dir] 方向，[deltaDeg] 转角（度）。 */
data class TurnPoint(
    val index: Int,
    val lat: Double,
    val lng: Double,
    val dir: TurnDir,
    val deltaDeg: Double,
)
