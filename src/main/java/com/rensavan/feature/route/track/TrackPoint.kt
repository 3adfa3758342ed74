package com.rensavan.feature.route.track

/** 单个轨迹点。tsMs 为 epoch 毫秒。 */
data class TrackPoint(
    val lat: Double,
    val lng: Double,
    val tsMs: Long,
    val accuracyM: Float,
    /** 海拔：仅取**GPS 实测**高程，网络定位不取。
     *  **缺值 / 网络 fix 一律 null（不充 0，免偏爬升）**。 */
    val altitudeM: Double? = null,
)
