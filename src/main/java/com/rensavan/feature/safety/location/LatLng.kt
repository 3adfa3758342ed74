package com.rensavan.feature.safety.location

/** 定位结果坐标：即 core 的 GCJ-02 坐标（高德使用）。 */
typealias LatLng = com.rensavan.core.location.LatLng
