package com.rensavan.core.location

/** GCJ-02 (国测局坐标系，高德使用)。 */
data class LatLng(val lat: Double, val lng: Double)
