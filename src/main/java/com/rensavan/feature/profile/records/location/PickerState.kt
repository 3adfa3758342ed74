/*
 * Pure decision helpers for the picker's camera and naming, with no state of their own. Callers
 * pass in the current center, the pending fly target and the name anchor, then store what comes
 * back. pendingFlyTargetFor decides whether a camera move needs tracking, and
 * decideOnCameraSettled later keeps or clears that target once the camera stops. Both rely on
 * isCameraNear with the 50 m tolerance. resolveSelectedName picks the label to show, and
 * shouldAttemptAutoLocate gates locating on entry.
 */
package com.rensavan.feature.profile.records.location

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM

/**
 * 选点状态的纯函数决策层与共享常量。
 */

/** 名字与地址都为空白时使用的兜底名。 */
const val PICKER_FALLBACK_NAME: String = "已选位置"

/**
 * 相机到达判定阈值（米）。
 */
const val CAMERA_ARRIVAL_TOLERANCE_M: Double = 50.0

/**
 * 选中名字：优先非空白的 pickedName，其次非空白的 lastAddress，否则为 [PICKER_FALLBACK_NAME]。
 */
fun resolveSelectedName(pickedName: String?, lastAddress: String?): String =
    pickedName?.takeIf { it.isNotBlank() }
        ?: lastAddress?.takeIf { it.isNotBlank() }
        ?: PICKER_FALLBACK_NAME

/**
 * 两点都非空且距离不超过 [toleranceMeters] 时为 true；任一侧为空返回 false。
 */
fun isCameraNear(
    current: LatLng?,
    anchor: LatLng?,
    toleranceMeters: Double = CAMERA_ARRIVAL_TOLERANCE_M,
): Boolean =
    current != null && anchor != null && haversineM(current, anchor) <= toleranceMeters

/**
 * 进入时是否自动定位：
 *
 * - `Pending` / `Denied`：不尝试。
 * - `Unmanaged` / `Granted`：仅在还没有中心点时尝试。
 */
fun shouldAttemptAutoLocate(permission: HostLocationPermission, hasCenter: Boolean): Boolean =
    when (permission) {
        // The when has no else branch, so a new HostLocationPermission value will not compile
        // until it gets a decision here.
        HostLocationPermission.Pending, HostLocationPermission.Denied -> false
        // When a center already exists, auto-locate returns false, so it never replaces that
        // center.
        HostLocationPermission.Unmanaged, HostLocationPermission.Granted -> !hasCenter
    }

/**
 * 相机停下后的决策。
 *
 * @param settledAt 相机停下时的中心点。
 * @param pendingFlyTarget 尚未到达的飞行目标。
 * @param pickedNameAnchor 当前名字对应的锚点，无飞行目标时用来判定是否靠近。
 */
fun decideOnCameraSettled(
    settledAt: LatLng,
    pendingFlyTarget: LatLng?,
    pickedNameAnchor: LatLng?,
    toleranceMeters: Double = CAMERA_ARRIVAL_TOLERANCE_M,
): CameraIdleDecision = if (pendingFlyTarget == null) {
    // 无飞行目标：看是否停在名字锚点附近
    CameraIdleDecision(isCameraNear(settledAt, pickedNameAnchor, toleranceMeters), null)
} else if (isCameraNear(settledAt, pendingFlyTarget, toleranceMeters)) {
    // 飞行到达：清除飞行目标
    CameraIdleDecision(true, null)
} else {
    // 未到达：保留飞行目标
    CameraIdleDecision(true, pendingFlyTarget)
}

/**
 * 飞向 [target] 时要记下的飞行目标：当前中心已在目标附近时返回 null，否则返回 [target]。
 */
fun pendingFlyTargetFor(
    target: LatLng,
    currentCenter: LatLng?,
    toleranceMeters: Double = CAMERA_ARRIVAL_TOLERANCE_M,
): LatLng? =
    if (isCameraNear(currentCenter, target, toleranceMeters)) {
        // 中心已在目标附近，不需要飞行
        null
    } else {
        // Example: a target 200 m from the current center is beyond 50 m, so it is returned and
        // kept until a settle lands within tolerance. A null current center also returns the
        // target.
        target
    }
