package com.rensavan.feature.route.map

/** A plain geographic coordinate, free of any Maps SDK type. */
data class LatLng(val lat: Double, val lng: Double)
