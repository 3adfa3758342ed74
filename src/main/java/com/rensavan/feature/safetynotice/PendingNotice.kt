package com.rensavan.feature.safetynotice

/**
 * A pending safety notice the UI should present.
 *
 * Produced by [SafetyNoticeOrchestrator.checkOnce]; dismissal is reported through
 * [SafetyNoticeOrchestrator.recordDismiss].
 */
internal data class PendingNotice(
    val scene: String,
    val videoVersion: String?,
)
