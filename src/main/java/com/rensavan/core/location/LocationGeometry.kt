package com.rensavan.core.location

import kotlin.math.abs

/** 两点是否视为同一位置：经纬度均在 epsilon 以内（~1m 量级）。 */
fun isSamePoint(
    a: LatLng,
    b: LatLng,
    epsilon: Double = 1e-5,
): Boolean = abs(a.lat - b.lat) < epsilon && abs(a.lng - b.lng) < epsilon
