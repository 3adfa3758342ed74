package com.rensavan.feature.route.track

/** 转弯方向。 */
enum class TurnDir { LEFT, RIGHT }
