package com.rensavan.feature.route.track

/** 转弯方向。 */
internal enum class TurnDir { LEFT, RIGHT }
