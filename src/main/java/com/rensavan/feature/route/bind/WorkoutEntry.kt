/*
 * Decides whether the record-workout entry is shown by checking tracker support, eligibility and
 * activity status before the time window.
 */
package com.rensavan.feature.route.bind

/**
 * 活动的记录运动入口是否可见（纯函数）。
 *
 * 仅在设备支持记录、活动未取消/结束、且当前用户是领队或报名状态为
 * CONFIRMED / PENDING_REVIEW 时显示；时间窗为开始前 1h ~ 开始后 4h（含两端）。
 */
fun activityWorkoutEntryVisible(
    nowMs: Long,
    startAtMs: Long,
    activityStatus: String,
    mySignupStatus: String?,
    isLeader: Boolean,
    trackerSupported: Boolean,
): Boolean {
    if (!trackerSupported) return false
    val eligibleParticipant = isLeader || mySignupStatus == "CONFIRMED" || mySignupStatus == "PENDING_REVIEW"
    if (!eligibleParticipant) return false
    if (activityStatus == "CANCELLED" || activityStatus == "FINISHED") return false
    // For a start at 10:00 the window runs from 09:00 to 14:00, and the closed range includes both
    // ends.
    val lower = startAtMs - HOUR_MS
    val upper = startAtMs + HOUR_MS * 4
    return nowMs in lower..upper
}

private const val HOUR_MS = 60 * 60 * 1000L
