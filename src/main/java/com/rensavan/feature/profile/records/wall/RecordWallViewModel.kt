package com.rensavan.feature.profile.records.wall

import com.rensavan.feature.profile.records.data.model.SportRecord

/**
 * [SportRecord] listesinden partner başına sıralı özet üretir.
 * Partneri olmayan kayıtlar atlanır.
 */
fun partnerStatsOf(records: List<SportRecord>): List<PartnerStat> {
    val byPartner = records
        .filter { it.partner != null }
        .groupBy { it.partner!!.uid }

    // Groups keep first-appearance order; the stable sort below leaves full ties in that order.
    return byPartner.map { (uid, sameUser) ->
        val top = sameUser.first().partner!!
        val byDate = sameUser.sortedByDescending { it.sessionDate }
        val mostRecent = byDate.first()
        // En yeni seanstan başlayarak türü bilinen ilk kaydın spor türü
        val sport = byDate.firstOrNull { it.sportType != null }?.sportType
        PartnerStat(
            uid = uid,
            nickname = top.nickname,
            avatarUrl = top.avatarUrl,
            sessionCount = sameUser.size,
            lastSessionAt = mostRecent.sessionDate,
            lastSportType = sport,
        )
    }
        .sortedWith(
            // Aynı seans sayısında: son seansı daha yeni olan partner üste gelsin
            compareByDescending<PartnerStat> { it.sessionCount }
                .thenByDescending { it.lastSessionAt },
        )
}

/**
 * Counts partnered records, e.g. partners with 3 and 2 sessions give 5.
 */
fun totalPartnerSessions(partners: List<PartnerStat>): Int = partners.sumOf { it.sessionCount }
