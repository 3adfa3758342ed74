package com.rensavan.feature.profile.records.wall

/**
 * Birlikte spor yapılan bir partnerin özeti.
 * [lastSessionAt] seans sayısı eşit olduğunda tie-breaker olarak kullanılır;
 * listelerde aynı sayıya gelen partnerler
 * "son seansı en güncel olan önce" şeklinde sıralanır.
 */
data class PartnerStat(
    val uid: String,
    val nickname: String?,
    val avatarUrl: String?,
    val sessionCount: Int,
    val lastSessionAt: Long = 0L,
    val lastSportType: String? = null,
)
