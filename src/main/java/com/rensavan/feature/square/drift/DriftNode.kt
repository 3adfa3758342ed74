package com.rensavan.feature.square.drift

/** 一个漂移节点：像素坐标 + 速度（px/s）。 */
data class DriftNode(
    val x: Float,
    val y: Float,
    val vx: Float,
    val vy: Float,
)
