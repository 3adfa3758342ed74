package com.rensavan.feature.profile.records.location

import com.rensavan.feature.route.map.LatLng

/**
 * 相机停止移动（idle）时的处理决策：
 * - [keepPickedName]     是否保留用户已选的 POI 名
 * - [pendingFlyTarget]   待完成的飞行目标，可为 null
 */
data class CameraIdleDecision(val keepPickedName: Boolean, val pendingFlyTarget: LatLng?)
