package com.rensavan.feature.common.ui

import kotlinx.serialization.Serializable

/**
 * 结构化地点的线上 wire shape。
 *
 * 定位卡片的消息 body 是这个类的 JSON 序列化结果。
 *
 * 字段：
 * - [lat]/[lng]：经纬度
 * - [name]：可读名（POI 名或地址片段）
 */
@Serializable
data class LocationPayload(
    val lat: Double,
    val lng: Double,
    val name: String,
)
