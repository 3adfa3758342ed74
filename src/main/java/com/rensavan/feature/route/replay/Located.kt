package com.rensavan.feature.route.replay

/** Point on a track: segment number, index within that segment, and its coordinates. */
data class Located(val segment: Int, val index: Int, val lat: Double, val lng: Double)
