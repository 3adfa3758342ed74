package com.rensavan.feature.profile.records.wall

/**
 * Kayıt duvarının üç ana sayacı.
 */
data class RecordWallStats(
    val sessionCount: Int = 0,
    val postCount: Int = 0,
    val partnerCount: Int = 0,
)
